/*
 * Shows the signed-in driver's status tab (portrait, name with bh, rating, balance, points, crown
 * and a return-trip toggle), reading everything from the DriverInfoModel held by SessionShip.
 * onCreateView inflates the layout, then setReferenceViews binds the view fields and click
 * listeners, and only then does setDisplayContent fill them in. Four rows open their detail
 * activities. The return button sends the opposite of the current state through
 * DriverLogic.UpdateDriverReturn and records the requested state in isReturn.
 * updateDriverReturnListener reads isReturn back to redraw the indicator and button and to write
 * the same flag into the session model.
 */
package com.eltetro.android.siji.main;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.RoundImageView;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.model.DriverInfoModel;
import com.eltetro.android.siji.status.AccountActivity;
import com.eltetro.android.siji.status.BalanceActivity;
import com.eltetro.android.siji.status.PointActivity;
import com.eltetro.android.siji.status.WorkInfoActivity;

public class TabStatusFragment extends Fragment {

	/**
	 * Created anew on each return-toggle click and dismissed by whichever of the three update
	 * callbacks runs.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Its visibility is the state the return toggle reads: VISIBLE means the driver is returning
	 * ("1"), GONE means not ("0").
	 */
	private ImageView backwayImageView = null;
	
	private RoundImageView portraitImageView = null;
	private ImageView crownImageView = null;
	private TextView nameTextView = null;
	private RatingBar levelBar = null;
	private TextView balanceTextView = null;
	private TextView pointTextView = null;
	
	private View workinfoView = null;
	private View balanceView = null;
	private View accountView = null;
	private View pointView = null;
	private Button backwayButton = null;
	
	/**
	 * The state requested by the last toggle click; onSuccess uses it to decide which look to
	 * apply, because the callback carries no state of its own.
	 */
	private boolean isReturn = false;
	
	/**
	 * Only onLoadingComplete acts, setting the bitmap; on failure or cancel the portrait view
	 * keeps whatever image it already had.
	 */
	private ImageLoadingListener portraitLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			portraitImageView.setImageBitmap(loadedImage);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	private View.OnClickListener workinfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), WorkInfoActivity.class));
		}
	};
	
	private View.OnClickListener balanceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), BalanceActivity.class));
		}
	};
	
	private View.OnClickListener accountClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), AccountActivity.class));
		}
	};
	
	private View.OnClickListener backwayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shown before the request is sent so the user cannot tap again; each callback
			// dismisses it.
			progressDialog = ProgressDialog.show(getActivity(), null, "更新中...");
			
			// Example: indicator GONE, so "1" is sent with isReturn true; on success the indicator
			// appears and the button turns red with "结束返程".
			if (View.GONE == backwayImageView.getVisibility()) {
				isReturn = true;
				DriverLogic.UpdateDriverReturn.request("1", updateDriverReturnListener);
			}
			else {
				isReturn = false;
				DriverLogic.UpdateDriverReturn.request("0", updateDriverReturnListener);
			}
		}
	};
	
	private View.OnClickListener pointClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), PointActivity.class));
		}
	};
	
	/**
	 * Only success updates the indicator, the button and the session model; on either failure they
	 * keep the old state.
	 */
	private DriverLogic.UpdateDriverReturn.Listener updateDriverReturnListener = new DriverLogic.UpdateDriverReturn.Listener() {
		
		@Override
		public void onSuccess() {
			progressDialog.dismiss();
			if (isReturn) {
				backwayImageView.setVisibility(View.VISIBLE);
				backwayButton.setBackgroundResource(R.drawable.bg_red_button);
				backwayButton.setText("结束返程");
				// The session model may be null; the guard lets the on-screen state change even
				// when there is no model to update.
				if (null != SessionShip.getDriverInfoModel()) {
					SessionShip.getDriverInfoModel().setIsReturn("1");
				}
			}
			else {
				backwayImageView.setVisibility(View.GONE);
				backwayButton.setBackgroundResource(R.drawable.bg_green_button);
	            backwayButton.setText("返程");
				if (null != SessionShip.getDriverInfoModel()) {
					SessionShip.getDriverInfoModel().setIsReturn("0");
				}
			}
		}
		
		@Override
		public void onSSOFailure() {
			progressDialog.dismiss();
			Toast.makeText(getActivity(), getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFailure() {
			progressDialog.dismiss();
			Toast.makeText(getActivity(), "更新返程信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_status, null);
        // Must run before setDisplayContent, which writes into the fields bound here and would hit
        // null references otherwise.
        setReferenceViews(v);
        setDisplayContent();
        
        return v;
    }

    /**
     * Expects every id to be present in fragment_tab_status; a missing clickable view would fail
     * at its setOnClickListener call.
     */
    private void setReferenceViews(View v) {
    	portraitImageView = (RoundImageView) v.findViewById(R.id.portrait);
    	crownImageView = (ImageView) v.findViewById(R.id.crown);
    	nameTextView = (TextView) v.findViewById(R.id.name);
    	levelBar = (RatingBar) v.findViewById(R.id.level);
    	balanceTextView = (TextView) v.findViewById(R.id.balance);
    	pointTextView = (TextView) v.findViewById(R.id.point);
    	
    	backwayImageView = (ImageView) v.findViewById(R.id.backwaystatus);
    	workinfoView = v.findViewById(R.id.workinfoview);
    	workinfoView.setOnClickListener(workinfoClickListener);
    	balanceView = v.findViewById(R.id.balanceview);
    	balanceView.setOnClickListener(balanceClickListener);
    	accountView = v.findViewById(R.id.accountview);
    	accountView.setOnClickListener(accountClickListener);
    	backwayButton = (Button) v.findViewById(R.id.backway);
    	backwayButton.setOnClickListener(backwayClickListener);
    	pointView = v.findViewById(R.id.pointLayout);
    	pointView.setOnClickListener(pointClickListener);
	}

	/**
	 * Public so it can be called again to refresh from the session model; it does nothing when no
	 * model is held. The portrait loads asynchronously, and the bitmap is set later by
	 * portraitLoadingListener.
	 */
	public void setDisplayContent() {
    	DriverInfoModel driverModel = SessionShip.getDriverInfoModel();
    	if (null != driverModel) {
    		DisplayImageOptions options = new DisplayImageOptions.Builder()
    			.cacheInMemory(true)
    			.cacheOnDisk(true)
    			.considerExifParams(true)
    			.build();
    		ImageLoader.getInstance().loadImage(driverModel.getPortrait(), options, portraitLoadingListener);
    	    
    	    nameTextView.setText(driverModel.getName() + " (" + driverModel.getBh() + ")");
    	    // The score string must parse as a float, for example "4.5" gives four and a half
    	    // stars; non-numeric text makes Float.valueOf throw.
    	    levelBar.setRating(Float.valueOf(driverModel.getScore()));
    	    balanceTextView.setText(driverModel.getBalance());
    	    // Example: point "12" is shown as "12点".
    	    pointTextView.setText(driverModel.getPoint() + "点");
    	    
    	    // Only the exact string "1" selects the returning look, and any other value selects
    	    // the normal one; equals is called on the value, so it must not be null. The crown
    	    // check below follows the same rule.
    	    if (driverModel.getIsReturn().equals("1")) {
    	    	backwayImageView.setVisibility(View.VISIBLE);
    	    	backwayButton.setBackgroundResource(R.drawable.bg_red_button);
    			backwayButton.setText("结束返程");
    	    }
    	    else {
    	    	backwayImageView.setVisibility(View.GONE);
    	    	backwayButton.setBackgroundResource(R.drawable.bg_green_button);
        		backwayButton.setText("返程");
    	    }
    	    
    	    if (driverModel.getCrown().equals("1")) {
    	    	crownImageView.setImageResource(R.drawable.crown);
    	    }
    	    else {
    	    	crownImageView.setImageResource(R.drawable.crown_gray);
    	    }
    	}
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
}
