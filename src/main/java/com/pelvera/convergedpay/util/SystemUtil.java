/*
 * Helpers for the press-twice-to-exit pattern and for setting up the labels and mode of a
 * PullToRefreshBase list.
 */
package com.pelvera.convergedpay.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.pulltorefresh.ILoadingLayout;
import com.pelvera.convergedpay.pulltorefresh.PullToRefreshBase;

/**
 * 封装一些系统操作的方法
 *
 */
public class SystemUtil {
	
	/**判断当前上拉刷新和下来更多*/
	public static final int BOTH = 0;
	public static final int PULL_FROM_START = 1;
	public static final int PULL_FROM_END = 2;
	private static final int DURATION = 2000;
	
	/*退出应用操作*/
	public static void exit(Activity context , boolean isExit , Handler handler){
		  // On the first press, the caller's handler gets message 1 at once and message 0 after
		  // DURATION, and a hint toast is shown; the caller's handler and isExit flag decide
		  // whether the next press exits.
		  if(!isExit){
	            handler.sendEmptyMessage(1);
	            Toast.makeText(context, "再按一次退出", DURATION).show();
	            handler.sendEmptyMessageDelayed(0, DURATION);
	        }else{
	        	context.finish();
	            // The whole process ends after the activity is finished.
	            System.exit(0);
	        }
	}
	
	/**
	 *
	 * @param view 外面刷新的布局执行者
	 * @param context 上下文
	 * @param type : BOTH = 0;PULL_FROM_START = 1;PULL_FROM_END = 2;
	 */
	public static void initLoadMore(PullToRefreshBase view, Context context, int type){
		// Only the start-side loading layout (true, false) gets these labels; the end side keeps
		// its defaults.
		ILoadingLayout startLabels = view.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(context.getResources().getString(R.string.down_load_more));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(context.getResources().getString(R.string.loading));// 刷新时
        startLabels.setReleaseLabel(context.getResources().getString(R.string.up_load_more));// 下来达到一定距离时，显示的提示
        
        // A type other than the three constants leaves the view's mode unchanged.
        switch (type) {
			case BOTH:
				view.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			case PULL_FROM_START:
				view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case PULL_FROM_END:
				view.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				break;
		}
	}
}
