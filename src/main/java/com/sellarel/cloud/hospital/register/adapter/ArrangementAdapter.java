/*
 * Builds a fixed grid of booking slots for the next seven days and lets the user pick one. The
 * grid has 24 positions read as three rows of eight. Positions 0 to 7 are the date header, 8 and
 * 16 start the morning and afternoon rows with a session label, and the rest are slot cells.
 * setArrangements stores the schedule and calls rebuildSlots, which files each matching
 * arrangement in a SparseArray under a key derived from day and session; ArrangementHolder.bind
 * converts its position back to that key. A tap on an available slot marks it checked, reports it
 * to the listener and redraws the grid.
 */
package com.sellarel.cloud.hospital.register.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisArrangementList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Description：排班时间表
 */
public class ArrangementAdapter extends RecyclerView.Adapter {
    private Context context;
    private HisArrangementList arrangementList;
    /**
     * Calendar.DAY_OF_WEEK for today, 1 for Sunday through 7 for Saturday. Refreshed in the
     * constructor and in setArrangements so the header labels follow the current day.
     */
    private int todayWeekday = -1;

    /**
     * The key is the day offset times 2 for the morning slot and that plus 1 for the afternoon
     * slot, for example 2 and 3 for tomorrow and 14 and 15 for seven days ahead.
     */
    private SparseArray<HisArrangementList.Arrangement> arrangementsByPosition = new SparseArray<>();
    private List<String> dateLabels = new ArrayList<>();
    private List<String> weekLabels = new ArrayList<>();
    /**
     * Static and loaded in the constructor, so the static weekLabel needs an adapter to have been
     * created first and uses the names from the most recent one.
     */
    private static String[] weekNames;
    private OnArrangementSelectedListener listener;

    public interface OnArrangementSelectedListener {
        /**
         * Called when an available arrangement has been picked.
         *
         * @param arrangement The arrangement that was picked.
         */
        void onArrangementSelected(HisArrangementList.Arrangement arrangement);
    }

    public ArrangementAdapter(Context context) {
        todayWeekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        this.context = context;
        weekNames = context.getResources().getStringArray(R.array.service_week);
    }

    public void setArrangements(HisArrangementList arrangementList){
        this.arrangementList = arrangementList;
        todayWeekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        rebuildSlots();
        notifyDataSetChanged();
    }

    public void setListener(OnArrangementSelectedListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                return new DateHeadHolder(inflater.inflate(R.layout.item_face_time_table_head_x, parent, false));
            case 2:
                return new TimeFrameHolder(inflater.inflate(R.layout.item_face_time_table_head_y, parent, false));
        }
        return new ArrangementHolder(inflater.inflate(R.layout.item_face_time_table, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TimeFrameHolder) {
            ((TimeFrameHolder) holder).bind(position);
        } else if (holder instanceof DateHeadHolder) {
            ((DateHeadHolder) holder).bind(position);
        } else if (holder instanceof ArrangementHolder) {
            ((ArrangementHolder) holder).bind(position);
        }
    }

    public void rebuildSlots() {
        dateLabels.clear();
        weekLabels.clear();
        arrangementsByPosition.clear();

        // Row is the day offset from today, 1 being tomorrow and 7 the last day shown; today
        // itself is never filed.
        for (int row = 1; row < 8; row++) {
            // yyyy-MM-dd text that must equal arrangement.date exactly for findArrangement to
            // match.
            String date = formatDate(row);
            dateLabels.add(date);

            String week = weekNames[(todayWeekday + row) % 7];

            weekLabels.add(week);

            // Sessions are matched on the literal strings 上午 and 下午; an arrangement with any other
            // session never reaches the grid.
            HisArrangementList.Arrangement morning = findArrangement(date, "上午");
            HisArrangementList.Arrangement afternoon = findArrangement(date, "下午");

            if (morning != null) {
                arrangementsByPosition.append(row * 2, morning);
            }
            if (afternoon != null) {
                arrangementsByPosition.append(row * 2 + 1, afternoon);
            }
        }
    }

    /**
     * Sets checked to true only on filed arrangements whose RBASId equals the picked one and
     * clears it on all others, so only one id is marked at a time.
     */
    public void checkArrangement(HisArrangementList.Arrangement arrangement){
        for (int i = 0; i < arrangementsByPosition.size(); i++) {
            HisArrangementList.Arrangement arrangement1 = arrangementsByPosition.valueAt(i);
            arrangement1.checked = (arrangement1.RBASId == arrangement.RBASId);
        }
    }

    private HisArrangementList.Arrangement findArrangement(String date, String session) {
        // With no schedule set, every lookup misses and all cells bind as empty.
        if (arrangementList == null) return null;
        for (HisArrangementList.Arrangement arrangement : arrangementList.arrangementList) {
            // The first arrangement matching both date and session wins; later duplicates are
            // ignored.
            if (arrangement.date.equals(date) && arrangement.session.equals(session)) {
                return arrangement;
            }
        }
        return null;
    }

    private String formatDate(int offset) {
        Date date = new java.util.Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, offset);
        date = calendar.getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    @Override
    public int getItemCount() {
        // One header row plus a morning row and an afternoon row, each eight cells wide, with the
        // first column used for labels.
        return 8 * 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header cell, type 2 is the session label at the start of each slot row
        // (positions 8 and 16), and type 3 is a slot cell.
        if (position <= 7)
            return 1;
        else if (position % 8 == 0)
            return 2;
        else
            return 3;
    }

    /**
     * Takes todayWeekday plus the header position. Up to 7 the value indexes weekNames directly;
     * above 7 it wraps with modulo 7, mapping 0 to 7, and above 8 it adds the 下 prefix. With
     * todayWeekday 4 and position 6, pos is 10 and wd is 3, so the result is 下 plus weekNames[2].
     */
    public static String weekLabel(int pos) {
        String prefix = "";
        if (pos > 8)
            prefix = "下";
        int wd = pos % 7;
        if (wd == 0)
            wd = 7;

        if (pos > 7)
            pos = wd;
        return prefix + weekNames[pos - 1];
    }

    public static String dateLabel(int row) {
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient, so adding past the end of the month rolls over: 30 January plus 3
        // becomes 2 February and prints as 2-02.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + row);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        return String.format("%d-%02d", month, day);
    }

    public static String sessionLabel(int position) {
        String sessionString = "";
        switch (position) {
            case 1:
                sessionString = "上午";
                break;
            case 2:
                sessionString = "下午";
                break;
            case 3:
                sessionString = "晚上";
                break;
        }
        return sessionString;
    }

    public class TimeFrameHolder extends RecyclerView.ViewHolder {
        TextView timeFrameView;

        public TimeFrameHolder(View itemView) {
            super(itemView);
            timeFrameView = (TextView) itemView.findViewById(R.id.tv_time_frame);
        }

        public void bind(int position) {
            // Position 8 gives 1 (上午) and position 16 gives 2 (下午).
            String time_frame = sessionLabel(position / 8);
            timeFrameView.setText(time_frame);
        }
    }

    public class DateHeadHolder extends RecyclerView.ViewHolder {
        public TextView weekView;
        public TextView dateView;

        public DateHeadHolder(View itemView) {
            super(itemView);
            weekView = (TextView) itemView.findViewById(R.id.tv_week);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
        }

        public void bind(int position) {
            // Position 0 is the empty corner above the session labels; position 1 is always
            // labelled 明天 instead of a weekday.
            if (position == 0) {
                weekView.setText("");
                dateView.setText("");
            } else if (position == 1) {
                weekView.setText("明天");
                dateView.setText(dateLabel(position));
            } else {
                weekView.setText(weekLabel(todayWeekday + position));
                dateView.setText(dateLabel(position));
            }
        }
    }

    public class ArrangementHolder extends RecyclerView.ViewHolder {
        RelativeLayout slotLayout;
        LinearLayout uncheckedLayout;
        TextView bookButton;
        Drawable defaultBackground;
        HisArrangementList.Arrangement arrangement;

        public ArrangementHolder(View view) {
            super(view);
            slotLayout = (RelativeLayout) view.findViewById(R.id.ll_1);
            uncheckedLayout = (LinearLayout) view.findViewById(R.id.unchecked);
            uncheckedLayout.setVisibility(View.GONE);
            bookButton = (TextView) view.findViewById(R.id.max_book_num);
            // Captured once so bind can restore it after a recycled holder showed the grey full
            // state.
            defaultBackground = bookButton.getBackground();
            bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on full slots are ignored; the listener is called directly, so
                    // setListener has to run before an available slot can be tapped.
                    if(arrangement.available()){
                        checkArrangement(arrangement);
                        listener.onArrangementSelected(arrangement);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        public void bind(int position) {
            int row = position / 8;
            int col = position % 8;

            // Inverts the key from rebuildSlots: the column is the day offset and row 1 or 2 the
            // session. Position 9 is row 1, column 1, key 2 (tomorrow morning); position 17 is row
            // 2, column 1, key 3 (tomorrow afternoon).
            int i = col * 2 + (row - 1);
            arrangement = arrangementsByPosition.get(i);
            if (arrangement == null) {
                // INVISIBLE rather than GONE keeps the empty cell's size so the grid stays
                // aligned.
                bookButton.setVisibility(View.INVISIBLE);
                uncheckedLayout.setVisibility(View.INVISIBLE);
            } else {
                bookButton.setVisibility(View.VISIBLE);
                if (!arrangement.available()) {
                    bookButton.setText("约满");
                    bookButton.setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
                }else {
                    bookButton.setText("预约");
                    bookButton.setBackgroundDrawable(defaultBackground);
                }
                // A checked slot shows the layout with id unchecked in place of the button,
                // overriding the button visibility set above.
                if(arrangement.checked){
                    uncheckedLayout.setVisibility(View.VISIBLE);
                    bookButton.setVisibility(View.INVISIBLE);
                }else {
                    uncheckedLayout.setVisibility(View.GONE);
                    bookButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
