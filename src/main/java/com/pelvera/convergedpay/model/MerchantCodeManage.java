/*
 * Stores and finds MerchantCode rows keyed by the pair of terminal id and merchant id. Each write
 * method looks up the row through getMerchantCodeByMerId and catches database errors, printing
 * them instead of throwing.
 */
package com.pelvera.convergedpay.model;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class MerchantCodeManage {

	/**
	 * 保存TMK信息，如果存在就更新
	 * 
	 * @param dbManager
	 * @param termId
	 * @param merId
	 * @param tmkStr
	 */
	public static void saveAndUpdate(DbManager dbManager, String termId, String merId, String tmkStr) {
		// An empty id or a query error also reads as absent, so a new row is inserted in those
		// cases.
		MerchantCode existing = getMerchantCodeByMerId(dbManager, termId, merId);
		if (existing == null) {
			save(dbManager, termId, merId, tmkStr);
		} else {
			try {
				existing.setTmkStr(tmkStr);
				// Only the tmkStr column is written; the ids stay as found.
				dbManager.update(existing, "tmkStr");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存商户信息
	 * 
	 * @param dbManager
	 * @param termId
	 * @param merId
	 * @param tmkStr
	 */
	public static void save(DbManager dbManager, String termId, String merId, String tmkStr) {
		try {
			MerchantCode mCode = new MerchantCode();
			mCode.setMerId(merId);
			mCode.setTermId(termId);
			mCode.setTmkStr(tmkStr);
			// saveBindingId writes the generated id back into mCode.
			dbManager.saveBindingId(mCode);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过终端号及商户号查找商户信息
	 * 
	 * @param dbManager
	 * @param termId
	 * @param merId
	 */
	public static MerchantCode getMerchantCodeByMerId(DbManager dbManager, String termId, String merId) {
		try {
			// Returns null without querying when either id is null or empty; with several matching
			// rows only the first is returned.
			return (termId == null || "".equals(termId) || merId == null || "".equals(merId)) ? null
					: dbManager.selector(MerchantCode.class).where("merId", "=", merId).where("termId", "=", termId).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * 更新商户号对应的TMK
	 * 
	 * @param dbManager
	 * @param termId
	 * @param merId
	 * @param encryptedTmk
	 */
	public static void update(DbManager dbManager, String termId, String merId, String encryptedTmk) {
		try {
			MerchantCode mCode = getMerchantCodeByMerId(dbManager, termId, merId);
			mCode.setTmkStr(encryptedTmk);
			dbManager.update(mCode, "tmkStr");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
