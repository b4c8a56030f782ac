/*
 * Demonstrates two widgets on one screen: a TagView filled with fixed sample tags that toggle on
 * click, and a pull-to-refresh RecyclerView whose plain-text adapter grows by five rows on each
 * pull. The list is seeded after layout by a posted Runnable. Pull events append or prepend rows
 * and then end the refresh at once. Two View-taking methods read the TagView back, one into the
 * debug log and one into the tv_show text view.
 */
package com.sellarel.cloud.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;
import com.sellarel.widget.TagView;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.OnPullEventListener;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.State;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DevSActivity extends AppCompatActivity {
	private TagView tagView;
	private String[] sampleTags = {"first", "second", "aa",
			"first.firstfirstfirfirst.firstfirstfirstfirstfirstfirstfirstfirstfirsfirst.firstfirstfirstfirstfirstfirstfirtfirstfirstfirstfirst",
			"asd"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_dev2);

		tagView = (TagView) findViewById(R.id.tag_view);
		for (String tag : sampleTags) {
			tagView.addTag(new TagItem(0, tag));
		}
		// Each click flips the tapped tag's own toggle state and returns true.
		tagView.setTagListener(new TagListener() {
			@Override
			public boolean onTagClick(TagItem tagItem, int position) {
				tagItem.toggle();
				return true;
			}
		});
		tagView.setSelectable(true);

		final PullToRefreshRecyclerView refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_to_refresh_recycler_view);
		final TextListAdapter adapter=new TextListAdapter();
		RecyclerView recyclerViewReal=refreshView.getRefreshableView();
		recyclerViewReal.setAdapter(adapter);
		// BOTH allows pulling from the start and from the end, and the pull-event listener below
		// tells the two apart by direction.
		refreshView.setMode(Mode.BOTH);
		refreshView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getBaseContext()));
		// Seeding runs after the view is laid out. The adapter's list is still empty here, so
		// positions 0 to 4 match the rows con=>0 to con=>4 as they are inserted.
		refreshView.post(new Runnable() {
			@Override
			public void run() {
				for (int i=0;i<5;i++){
					adapter.items.add("con=>"+i);
					adapter.notifyItemInserted(i);
				}
			}
		});
		refreshView.setOnRefreshListener(new OnRefreshListener2<RecyclerView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				for (int i=0;i<5;i++){
					adapter.items.add("con=>"+i);
					// Notifying size()-1 after each add reports the row just appended; with 5
					// rows, the next add is announced at position 5.
					adapter.notifyItemInserted(adapter.items.size()-1);
				}
			}
		});
		refreshView.setOnPullEventListener(new OnPullEventListener<RecyclerView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<RecyclerView> pullView, State state, Mode direction) {
				// The last-updated label is refreshed on every pull event, not only while
				// refreshing.
				String label = lastUpdatedText();
				pullView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Inserting each value at index 0 reverses their order, so the top reads con=>4
				// down to con=>0 above the old rows. notifyDataSetChanged is used because every
				// old row's position shifts.
				if (state == State.REFRESHING && direction == Mode.PULL_FROM_START){
					refreshView.post(new Runnable() {
						@Override
						public void run() {
							for(int i=0;i<5;i++){
								adapter.items.add(0,"con=>"+i);
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
				if (state == State.REFRESHING && direction == Mode.PULL_FROM_END){
					refreshView.post(new Runnable() {
						@Override
						public void run() {
							for(int i=0;i<5;i++){
								adapter.items.add("con=>"+i);
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
				// Ends the refresh on every pull event, so the refreshing indicator is dropped
				// right after the rows are queued.
				pullView.onRefreshComplete();
			}
		});
	}

	/**
	 * Formats the current time with DateUtils.TIME_FORMAT and substitutes it into the last_updated
	 * string resource.
	 */
	private String lastUpdatedText() {
		final String labelString = DateUtils.formatDate(
				System.currentTimeMillis(), DateUtils.TIME_FORMAT);
		final String lastLabel = String.format(
				getResources().getString(R.string.last_updated), labelString);
		return lastLabel;
	}

	/**
	 * Backs the RecyclerView with an in-memory list of strings. The listeners above append to it
	 * directly, each time followed by a notify call.
	 */
	class TextListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		ArrayList<String> items=new ArrayList<>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// RecyclerView.ViewHolder is abstract, so an anonymous subclass wraps a bare TextView
			// built from the base context; viewType is not used.
			return new RecyclerView.ViewHolder(new TextView(getBaseContext())) {
				@Override
				public String toString() {
					return super.toString();
				}
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((TextView)holder.itemView).setTextColor(Color.BLACK);
			((TextView)holder.itemView).setText(items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	public void obtainTags(View view) {
		List<TagItem> resultItems = tagView.getSelectedTags();
		FrameworkLog.logDebug(getClass().getSimpleName(), Arrays.toString(resultItems.toArray()));
	}

	/**
	 * Writes all tags on the first line of tv_show and the selected tags on the second.
	 */
	public void obtainAll(View view) {
		TextView textView = (TextView) findViewById(R.id.tv_show);
		List<?> allValues = tagView.getAllTags();
		textView.setText(Arrays.toString(allValues.toArray()));
		textView.append("\n");
		List<TagItem> resultItems = tagView.getSelectedTags();
		textView.append(Arrays.toString(resultItems.toArray()));
	}

}
