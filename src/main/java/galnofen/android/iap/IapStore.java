/*
 * Persists in-app purchase transactions as JSON text in a key-value Store, keyed by transaction
 * id, and reads them back. get parses one entry through IapTransaction.getFromJson. getAll walks
 * every key and keeps only the entries that parse, and getTransactions filters that list by app
 * store name and state.
 */
package galnofen.android.iap;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.core.services.Store;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class IapStore {

	private Store store;

	public IapStore(Store store) {
		this.store = store;
	}

	/**
	 * Creates or replaces the entry under the transaction id with the serialized JSON text.
	 */
	public void save(IapTransaction iapTransaction) {
		this.store.save(iapTransaction.getTransactionId(), iapTransaction
				.toJson().toString(), this);

	}

	public void remove(IapTransaction iapTransaction) {
		this.store.remove(iapTransaction.getTransactionId(), this);

	}

	public IapTransaction get(String transactionId) {

		IapTransaction iapTransaction = null;

		try {

			// Any failure from here on is logged and turned into a null result instead of being
			// thrown: a missing entry, text that is not valid JSON, or an unknown enum name.
			String iapJson = (String) this.store.get(transactionId,
					IapStore.this);

			JSONObject jsonObject = new JSONObject(iapJson);

			iapTransaction = IapTransaction.getFromJson(jsonObject);
		} catch (Exception e) {
			new Logger(getClass()).w(e);
		}
		return iapTransaction;

	}

	public List<IapTransaction> getAll() {

		List<IapTransaction> listTransactions = new ArrayList<IapTransaction>();

		List<String> transactionIds = this.store.getKeys(this);

		for (String transactionId : transactionIds) {

			IapTransaction iapTransaction = get(transactionId);

			// Entries that fail to parse are skipped, so the result can be shorter than the key
			// list.
			if (iapTransaction != null) {

				listTransactions.add(iapTransaction);

			}

		}
		return listTransactions;
	}

	public List<IapTransaction> getTransactions(String iapPluginName,
			IapTransaction.TransactionState transactionState) {

		List<IapTransaction> listTransactions = new ArrayList<IapTransaction>();

		List<IapTransaction> iapTxs = getAll();

		for (IapTransaction iapTx : iapTxs) {

			// getFromJson only builds transactions with a non-null app store, so every loaded
			// transaction has a receiver for equals. States are compared by identity, which works
			// because they are enum constants.
			if (iapTx.getAppStore().equals(iapPluginName)
					&& iapTx.getTransactionState() == transactionState) {

				listTransactions.add(iapTx);

			}

		}
		return listTransactions;
	}

}
