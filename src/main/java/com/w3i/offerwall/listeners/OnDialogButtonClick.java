package com.w3i.offerwall.listeners;

import android.content.DialogInterface;

/**
 * Button callback of the SDK's alert dialogs.
 */
public interface OnDialogButtonClick extends DialogInterface.OnClickListener {
}
