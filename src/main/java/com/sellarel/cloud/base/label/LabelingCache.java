/*
 * Keeps the labels of the attached account in the local Labeling table through ORMLite. The two
 * queries filter rows by master_account_id, and saveLabels replaces the account's whole label set
 * in one transaction on a background AsyncTask. Each method reads the account id through
 * getAccountAttached(). The queries return null when isValid() fails or a SQLException occurs, so
 * callers must tell null apart from an empty list.
 */
package com.sellarel.cloud.base.label;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.dao.BaseAccountDao;
import com.sellarel.mcloud.data.bean.dbtable.Labeling;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class LabelingCache extends BaseAccountDao<Labeling> {

	@Override
	public List<Labeling> read() {

		if (!isValid())
			return null;

		int masterId = getAccountAttached().getId();
		try {
			Dao<Labeling, Integer> dao = DatabaseHelper.getInstance().getDao(Labeling.class);
			QueryBuilder<Labeling, Integer> builder = dao.queryBuilder();
			builder.where().eq("master_account_id", masterId);
			return dao.query(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses the same account filter as read(), joined with AND to an equality test on label_type,
	 * so only that account's labels of one type are returned.
	 */
	public List<Labeling> findByLabelType(String labelType) {

		if (!isValid())
			return null;

		int masterId = getAccountAttached().getId();
		try {
			Dao<Labeling, Integer> dao = DatabaseHelper.getInstance().getDao(Labeling.class);
			QueryBuilder<Labeling, Integer> builder = dao.queryBuilder();
			Where<Labeling, Integer> where = builder.where();
			where.eq("master_account_id", masterId);
			where.and();
			where.eq("label_type", labelType);
			return dao.query(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

	}

	public void saveLabels(final List<Labeling> srcLabelList, final OnCompleteListener listener) {

		// A null list returns at once, and the listener is never called.
		if (srcLabelList == null) {
			return;
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {

					Dao<Labeling, Integer> dao = DatabaseHelper.getInstance().getDao(Labeling.class);
					// With auto-commit off on this thread connection, the delete and the per-label
					// writes made on this thread are committed together by dao.commit, or undone
					// by dao.rollBack on a SQLException.
					DatabaseConnection connection = dao.startThreadConnection();
					try {
						connection.setAutoCommit(false);

						DeleteBuilder<Labeling, Integer> deleteBuilder = dao.deleteBuilder();
						// All existing rows of the account are removed first, so the new list
						// fully replaces the stored labels instead of merging with them.
						deleteBuilder.where().eq("master_account_id", getAccountAttached().getId());
						deleteBuilder.delete();

						for (int i = 0; i < srcLabelList.size(); i++) {
							// Each label is bound to the attached account before it is written, so
							// the account filter in read() and findByLabelType() finds it again.
							srcLabelList.get(i).setBelongAccount(getAccountAttached());
							srcLabelList.get(i).invalidate();
							flush(srcLabelList.get(i));
						}
						dao.commit(connection);
					} catch (SQLException e) {
						Log.d("rainbow", "updateRecords error:" + e.getMessage());
						e.printStackTrace();
						dao.rollBack(connection);
					} finally {
						// The nested finally blocks restore auto-commit and then release the
						// thread connection, so the connection is ended even if restoring
						// auto-commit throws.
						try {
							connection.setAutoCommit(true);
						} finally {
							dao.endThreadConnection(connection);
						}
					}

				} catch (SQLException e1) {
					// Reached when getDao, startThreadConnection, rollBack or the auto-commit
					// reset throws; the error is only logged.
					Log.d("rainbow", "updateRecords error:" + e1.getMessage());
					e1.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread after doInBackground and calls the listener with code 0
				// and a null result, whether the save committed or rolled back.
				notifyComplete(result);
			}

			protected void notifyComplete(Void result) {
				super.onPostExecute(result);
				if (listener != null) {
					listener.onComplete(0, null);
				}
			}
		}.execute();
	}
}
