/*
 * Builds a month calendar entirely in code: a title row with previous and next arrows, a row of
 * short weekday names, and a fixed 6×7 grid of day cells. showCalendar fills every cell starting
 * from the Sunday on or before the first of the month. It records each cell's "yyyy-MM-dd" string
 * in dayDates, which both the cell click listener and the background lookup read. Background
 * markers are kept in dayBgColorMap under that date string, so they follow the date across month
 * changes and are reapplied after every redraw.
 */
package com.pelvera.convergedpay.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Month grid of 6 weeks (Sunday first) under a "yyyy-MM" title with previous/next arrows.
 * Days of the neighbouring months fill the grid in grey; dates are "yyyy-MM-dd".
 */
public class KCalendar extends LinearLayout {
	private static final int ROWS = 6;
	private static final int COLS = 7;
	private int calendarYear;
	private int calendarMonth; // 1-12
	private TextView tvTitle;
	private TextView[][] dayViews = new TextView[ROWS][COLS];
	private String[][] dayDates = new String[ROWS][COLS];
	private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();
	private OnCalendarClickListener onCalendarClickListener;

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// One cell is 40dp in pixels; the arrows, the day cells and the title's width are all
		// measured in this unit.
		int cell = (int) (40 * context.getResources().getDisplayMetrics().density);

		LinearLayout titleRow = new LinearLayout(context);
		TextView tvLast = newCell(context, cell);
		tvLast.setText("<");
		tvLast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lastMonth();
			}
		});
		tvTitle = newCell(context, cell);
		// The title spans COLS - 2 = 5 cells, so with one arrow on each side the title row is
		// exactly as wide as a 7-cell week row.
		tvTitle.setLayoutParams(new LayoutParams(cell * (COLS - 2), cell));
		TextView tvNext = newCell(context, cell);
		tvNext.setText(">");
		tvNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextMonth();
			}
		});
		titleRow.addView(tvLast);
		titleRow.addView(tvTitle);
		titleRow.addView(tvNext);
		addView(titleRow);

		LinearLayout weekRow = new LinearLayout(context);
		String[] weekNames = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < COLS; i++) {
			TextView tv = newCell(context, cell);
			// getShortWeekdays is indexed by the Calendar day constants and leaves index 0 empty,
			// so i = 0..6 reads indices 1..7, Sunday through Saturday.
			tv.setText(weekNames[Calendar.SUNDAY + i]);
			weekRow.addView(tv);
		}
		addView(weekRow);

		for (int row = 0; row < ROWS; row++) {
			LinearLayout rowView = new LinearLayout(context);
			for (int col = 0; col < COLS; col++) {
				// Final copies let the anonymous listener capture the indices. Because the
				// listener reads dayDates at click time, it reports the date shown after any month
				// change.
				final int r = row;
				final int c = col;
				TextView tv = newCell(context, cell);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onCalendarClick(r, c, dayDates[r][c]);
						}
					}
				});
				dayViews[row][col] = tv;
				rowView.addView(tv);
			}
			addView(rowView);
		}

		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so +1 converts it to the 1–12 range that calendarMonth
		// keeps.
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	private TextView newCell(Context context, int size) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new LayoutParams(size, size));
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		return tv;
	}

	private void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		tvTitle.setText(String.format(Locale.US, "%04d-%02d", year, month));
		Calendar day = Calendar.getInstance();
		// clear() resets the time fields, so the dates computed below depend only on year, month
		// and day.
		day.clear();
		day.set(year, month - 1, 1);
		// SUNDAY is 1 and DAY_OF_WEEK runs from 1 to 7, so the offset lies between 0 and -6. If
		// the 1st is a Wednesday (4), the offset is 1 - 4 = -3 and the grid starts three days
		// earlier. At most 6 leading days plus 31 days is 37, which fits in the 42 cells.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				int cellMonth = day.get(Calendar.MONTH) + 1;
				dayDates[row][col] = String.format(Locale.US, "%04d-%02d-%02d",
						day.get(Calendar.YEAR), cellMonth, day.get(Calendar.DAY_OF_MONTH));
				TextView tv = dayViews[row][col];
				tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				// Cells of the previous or next month are greyed; only days of the shown month
				// stay black.
				tv.setTextColor(cellMonth == month ? Color.BLACK : Color.GRAY);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// Backgrounds are reapplied because every cell may now hold a different date.
		updateDayBg();
	}

	private void updateDayBg() {
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				Integer resId = dayBgColorMap.get(dayDates[row][col]);
				// A resource id of 0 removes any background left on the cell from an earlier
				// month.
				dayViews[row][col].setBackgroundResource(resId == null ? 0 : resId);
			}
		}
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	public void lastMonth() {
		// Going back from January wraps to December of the previous year, and nextMonth wraps the
		// other way.
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
	}

	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
	}

	/** Marks one day ("yyyy-MM-dd") with a background drawable. */
	public void setCalendarDayBgColor(String date, int resId) {
		// A second marker for the same date replaces the first. A date outside the current grid is
		// only stored until a month containing it is shown.
		dayBgColorMap.put(date, resId);
		updateDayBg();
	}

	public void removeAllBgColor() {
		dayBgColorMap.clear();
		updateDayBg();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}
}
