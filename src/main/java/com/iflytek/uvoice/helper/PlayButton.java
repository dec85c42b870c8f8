/*
 * Provides a round play control with three overlaid children from the playbutton layout: a status
 * icon, an indeterminate loading bar and a circular progress bar. setPlayStatusIcon, showLoading
 * and showProgress each make one child visible and hide the other two, stopping the circular bar
 * whenever it is hidden. The circular bar gets this view as its progress provider, and the two
 * provider methods answer with the position and duration of the shared player service.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.iflytek.common.util.DensityUtils;
import com.iflytek.controlview.CircleProgress;
import com.iflytek.musicplayer.PlayerService;
import com.uvoice.peiyinsoftware.R;

public class PlayButton extends RelativeLayout implements CircleProgress.ProgressProvider {

	private ImageView icon;
	private ProgressBar loadingBar;
	private CircleProgress roundBar;

	private Context context;

	public PlayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayButton(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflation runs with attachToRoot false and the result is added by hand. If inflation throws,
	 * the exception is printed and the fields stay null, which is why several methods check them
	 * for null before use.
	 */
	private void init(Context context) {
		this.context = context;
		try {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			if (layoutInflater != null) {
				View view = layoutInflater.inflate(R.layout.playbutton, this, false);
				icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
				loadingBar = (ProgressBar) view.findViewById(R.id.loadingbar);
				loadingBar.setVisibility(View.INVISIBLE);
				roundBar = (CircleProgress) view.findViewById(R.id.roundbar);
				roundBar.setProvider(this);
				roundBar.setVisibility(View.INVISIBLE);
				this.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives all three children the same pixel width and height so they overlap as one square. Each
	 * child's params must be RelativeLayout.LayoutParams, or the cast throws ClassCastException.
	 */
	public void setContentSize(int diameter) {
		LayoutParams params = (LayoutParams) icon.getLayoutParams();
		params.height = diameter;
		params.width = diameter;
		icon.setLayoutParams(params);

		params = (LayoutParams) roundBar.getLayoutParams();
		params.height = diameter;
		params.width = diameter;
		roundBar.setLayoutParams(params);

		params = (LayoutParams) loadingBar.getLayoutParams();
		params.height = diameter;
		params.width = diameter;
		loadingBar.setLayoutParams(params);
	}
	/**
	 * Takes the size in dp, converts it to pixels for the current screen with DensityUtils.dp2px,
	 * then resizes the children exactly as setContentSize does.
	 */
	public void setContentSizeDp(int dp) {
		int diameter = DensityUtils.dp2px(dp, getContext());
		LayoutParams params = (LayoutParams) icon.getLayoutParams();
		params.height = diameter;
		params.width = diameter;
		icon.setLayoutParams(params);

		params = (LayoutParams) roundBar.getLayoutParams();
		params.height = diameter;
		params.width = diameter;
		roundBar.setLayoutParams(params);

		params = (LayoutParams) loadingBar.getLayoutParams();
		params.height = diameter;
		params.width = diameter;
		loadingBar.setLayoutParams(params);
	}

	public void setCircleProgressColor(int color) {
		roundBar.setPaintColor(color);
	}

	/**
	 * A negative id leaves the icon's drawable and visibility as they were, while the other two
	 * children are still hidden. After showLoading, for example, setPlayStatusIcon(-1) leaves
	 * nothing visible.
	 */
	public void setPlayStatusIcon(int showIconId) {
		if (icon != null && showIconId > -1) {
			icon.setBackgroundResource(showIconId);
			icon.setVisibility(View.VISIBLE);
		}
		if (loadingBar != null) {
			loadingBar.setVisibility(View.INVISIBLE);
		}
		if (roundBar != null) {
			roundBar.stopProgress();
			roundBar.setVisibility(View.INVISIBLE);
		}
	}

	public void setLoadingStatusDrawable(Drawable drawable) {
		if (loadingBar != null) {
			loadingBar.setIndeterminateDrawable(drawable);
		}
	}

	public void showLoading() {
		if (icon != null) {
			icon.setVisibility(View.INVISIBLE);
		}
		if (loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
		}
		if (roundBar != null) {
			roundBar.stopProgress();
			roundBar.setVisibility(View.INVISIBLE);
		}
	}

	public void setLoadingRes(int loadingRes) {
		Drawable dr = context.getResources().getDrawable(loadingRes);
		loadingBar.setIndeterminateDrawable(dr);
	}

	public void setPauseBgImg(int resid) {
		if (roundBar != null) {
			roundBar.setBackgroundResource(resid);
		}
	}

	public void showProgress(int progress) {
		icon.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.INVISIBLE);
		if (roundBar != null) {
			roundBar.setVisibility(View.VISIBLE);
			roundBar.startProgress(progress);
		}
	}

	/**
	 * Both provider methods return 0 when PlayerServiceHelper has no service, and otherwise pass
	 * through the service's position and duration unchanged.
	 */
	@Override
	public int getCurProgressInMilli() {
		PlayerService service = PlayerServiceHelper.getPlayerService();
		if (service != null) {
			return service.getPosition();
		}
		return 0;
	}

	@Override
	public int getMaxProgressInMilli() {
		PlayerService service = PlayerServiceHelper.getPlayerService();
		if (service != null) {
			return service.getDuration();
		}
		return 0;
	}
}
