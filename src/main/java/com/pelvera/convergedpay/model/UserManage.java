/*
 * Static helpers over an xUtils DbManager that read, insert, update and delete User rows by id,
 * account number and password. Every method catches DbException and prints its stack trace, so a
 * failed query shows up as a null result, an empty list or a silent no-op instead of an exception.
 * findAndAdd combines the lookup with save or update.
 */
package com.pelvera.convergedpay.model;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class UserManage {

	/**
	 * 方法介绍：查询不存在则添加
	 * @param db
	 * @param user
	 */
	public static void findAndAdd(DbManager db, User user) {
		// A row matches only when both account and password are equal, so an existing account with
		// a different password is not found and save inserts another row for it.
		User existingUser = getUserByAccountAndPsw(db, user.getAccountNum(), user.getAccountPsw());
		if (existingUser == null) {
			save(db, user);
		} else {
			// The copied values equal the ones that matched, so update writes the same account and
			// password back to the row with existingUser's id.
			existingUser.setAccountNum(user.getAccountNum());
			existingUser.setAccountPsw(user.getAccountPsw());
			update(db, existingUser);
		}
	}

    /**
     * 方法介绍：得到指定记录的数据
     * @param db
     * @param id
     * @return User
     */
	public static User getUserById(DbManager db, int id) {
		User user = null;
		try {
			user = db.findById(User.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return user;
	}

    /**
     * 方法介绍：返回第一笔记录
     * @param db
     * @return User
     */
	public static User getFirstUser(DbManager db) {
		User user = null;
		try {
			user = db.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return user;
	}

    /**
     * 方法介绍：通过用户名及密码得到记录
     * @param db
     * @param accountNum
     * @param accountPsw
     * @return User
     */
	public static User getUserByAccountAndPsw(DbManager db, String accountNum, String accountPsw) {
		User user = null;
		try {
			user = db.selector(User.class).where("accountNum", "=", accountNum).and("accountPsw", "=", accountPsw).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return user;
	}
	
    /**
     * 方法介绍：添加操作员
     * @param db
     * @param user
     * void
     */
	public static void save(DbManager db, User user) {
		try {
			// saveBindingId inserts the row and writes the generated id back into user, so a later
			// update can find it by getId().
			db.saveBindingId(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

    /**
     * 方法介绍：更新操作员
     * @param db
     * @param user
     * void
     */
	public static void update(DbManager db, User user) {
		try {
			// The stored row is reloaded by id and only accountNum and accountPsw are written, so
			// other columns keep their stored values; if no row has that id, storedUser is null
			// and the next line throws a NullPointerException that this catch does not handle.
			User storedUser = db.findById(User.class, user.getId());
			storedUser.setAccountNum(user.getAccountNum());
			storedUser.setAccountPsw(user.getAccountPsw());
			db.update(storedUser, "accountNum", "accountPsw");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

    /**
     * 方法介绍：获取所有的操作员
     * @param db
     * @return List<User>
     */
	public static List<User> getAll(DbManager db) {
		// Only rows whose userType is "operator" are returned; the empty list is kept only when
		// the query throws, otherwise the result of findAll replaces it.
		List<User> list = new ArrayList<User>();
		try {
			list = db.selector(User.class).where("userType", "=","operator").findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}  

    /**
     * 方法介绍：删除操作员
     * @param db
     * @param user
     * void
     */
	public static void deleteByUserName(DbManager db, User user) {
		try {
			// Deletes every row with this account number, not just one, and ignores the user's id
			// and password.
			WhereBuilder whereBuilder = WhereBuilder.b("accountNum", "=",user.getAccountNum());
			db.delete(User.class, whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	   /**
     * 方法介绍：通过用户名得到记录
     * @param db
     * @param accountNum
     * @return User
     */
	public static User getUserByAccount(DbManager db, String accountNum) {
		User user = null;
		try {
			// If several rows share the account number, only the first one found is returned.
			user = db.selector(User.class)
					.where("accountNum", "=", accountNum).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return user;
	}   
	
   
	
}
