// Stand-in for the Samsung Apps IAP v1 "Plasma" SDK's ItemInformation (billing service; used as a type only).
package com.samsungapps.plasma;

public class ItemInformation {
}
