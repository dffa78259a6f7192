/*
 * Shows one traffic report full-screen: the poster's avatar, the report text, its time and source,
 * and the original picture in a view that can be zoomed and panned. actionView starts the screen
 * with the report as an intent extra. onCreate inflates the layout, and init then reads that
 * extra, fills the views and wires zoom buttons and gestures to the image view. A paused flag, set
 * in onStop and cleared in onStart, makes touch dispatch swallow events while the screen is
 * stopped.
 */
package cn.com.calrera.icar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import cn.com.calrera.icar.R;
import cn.com.calrera.icar.data.Traffic;
import cn.com.calrera.icar.util.DateFormatter;
import cn.com.calrera.icar.widget.ImageViewTouch;
import cn.com.calrera.icar.widget.NetworkImageView;

public class TrafficDetailActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mImgRootLayout;
	private ImageViewTouch mImage;
	private ZoomButtonsController mZoomButtonsController;
	private GestureDetector mGestureDetector;
	private boolean mPaused;
	private NetworkImageView icon;
	private TextView trafficText;
	private TextView createdAt;
	private TextView issueFrom;
	
	/**
	 * A null report starts the activity with no "traffic" extra at all.
	 */
	public static void actionView( Activity parent, Traffic traffic ) {
		Intent i = new Intent( parent,TrafficDetailActivity.class );
		if ( traffic != null ) {
			i.putExtra( "traffic", traffic );
		}
		parent.startActivity( i );
	}
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// setupView must run before init, because init writes into the views that setupView looks
		// up.
		setupView( savedInstanceState );
		init();
	}
	private void setupView( Bundle savedInstanceState ) {
		setContentView( R.layout.traffic_detail );
		this.icon = (NetworkImageView)findViewById( android.R.id.icon );
		this.trafficText = (TextView)findViewById( R.id.traffic_text );
		this.createdAt = (TextView)findViewById( R.id.traffic_created_at );
		this.issueFrom = (TextView)findViewById( R.id.traffic_issue_from );
		this.mImage = (ImageViewTouch)findViewById( R.id.image );
		this.mImgRootLayout = (RelativeLayout)findViewById( R.id.image_container );
	}
	private void init() {
		// The report is read back under the same "traffic" key that actionView writes.
		final Traffic traffic = (Traffic)getIntent().getExtras().get( "traffic" );
		icon.loadImage( traffic.getProfilePic(),getResources().getDrawable( R.drawable.placeholder_loading ) );
		this.trafficText.setText( traffic.getIssueText() );
		// Only hours and minutes of the creation time are shown, for example 08:05, using the
		// formatter returned for this context.
		this.createdAt.setText( DateFormatter.getDateFormat( this, "HH:mm" ).format( traffic.getCreatedAt() ) );
		this.issueFrom.setText( traffic.getIssueFrom() );

		mImage.loadImage( traffic.getOriginalPic() );

		// The zoom buttons attach to the image view itself, while touch gestures are caught on its
		// surrounding container.
		setupZoomButtonController( mImage );
		setupOnTouchListeners( mImgRootLayout );
	}
	@Override
	protected void onDestroy() {
		// The zoom buttons are hidden before the activity goes away; then the displayed bitmap's
		// pixels are freed and the image view is cleared.
		if ( mZoomButtonsController != null ) {
			mZoomButtonsController.setVisible( false );
		}
		this.mImage.mBitmapDisplayed.recycle();
		this.mImage.clear();
		super.onDestroy();
	}
	/**
	 * Each button is enabled only while the image can still move that way: at the maximum scale
	 * zoom-in greys out, and at the minimum scale zoom-out does.
	 */
	private void updateZoomButtonsEnabled() {
		float zoomLevel = mImage.getScale();
		mZoomButtonsController.setZoomInEnabled( zoomLevel < mImage.mMaxZoom );
		mZoomButtonsController.setZoomOutEnabled( zoomLevel > mImage.mMinZoom );
	}

	// ////////////////////////////////////////////////////
	// ////////////////// Lifecycle ///////////////////////
	// ////////////////////////////////////////////////////

	@Override
	public void onStart() {
		super.onStart();
		// Touches are accepted again once the screen is visible; dispatchTouchEvent and the
		// gesture listener both check this flag.
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	@Override
	public void onClick( View v ) {

	}

	/**
	 * Every touch on the container goes to the gesture detector and is reported as handled, so the
	 * container keeps receiving the rest of each gesture.
	 */
	private void setupOnTouchListeners( View root ) {
		mGestureDetector = new GestureDetector( this, new MyGestureListener() );

		View.OnTouchListener rootListener = new View.OnTouchListener() {
			public boolean onTouch( View v, MotionEvent event ) {
				mGestureDetector.onTouchEvent( event );
				return true;
			}
		};

		root.setOnTouchListener( rootListener );
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent m ) {
		// While the screen is stopped, every touch is swallowed here before any view or the
		// gesture detector sees it.
		if ( mPaused )
			return true;
		return super.dispatchTouchEvent( m );
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
			if ( mPaused )
				return false;

			// Scroll distances are the finger's movement reversed, so they are negated to make the
			// image follow the finger.
			mImage.panBy( -distanceX, -distanceY );
			mImage.center( true, true );

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed( MotionEvent e ) {
			// A single tap only reveals the zoom buttons; onVisibilityChanged then refreshes their
			// enabled state.
			mZoomButtonsController.setVisible( true );
			return true;
		}

		@Override
		public boolean onDoubleTap( MotionEvent e ) {
			if ( mPaused )
				return false;

			Log.d( "CALRERA_ICAR", "scale: " + mImage.getScale() );

			// If the base zoom is below 1, a scale above 2 resets to 1 and anything else zooms to
			// 3 at the tapped point. Otherwise the midpoint of min and max decides: with min 1 and
			// max 4 the midpoint is 2.5, so scale 3 goes back to 1 while scale 2 zooms to 4 at the
			// tap.
			if ( mImage.mBaseZoom < 1f ) {
				if ( mImage.getScale() > 2f ) {
					mImage.zoomTo( 1f );
				} else {
					mImage.zoomToPoint( 3f, e.getX(), e.getY() );
				}
			} else {
				if ( mImage.getScale() > ( mImage.mMinZoom + mImage.mMaxZoom ) / 2f ) {
					mImage.zoomTo( mImage.mMinZoom );
				} else {
					mImage.zoomToPoint( mImage.mMaxZoom, e.getX(), e.getY() );
				}
			}

			// The buttons are resynced because a double tap changes the scale outside the
			// controller.
			updateZoomButtonsEnabled();

			return true;
		}
	}

	private void setupZoomButtonController( View root ) {
		mZoomButtonsController = new ZoomButtonsController( root );
		// Sets how often, in milliseconds, a held zoom button repeats its zoom.
		mZoomButtonsController.setZoomSpeed( 100 );

		mZoomButtonsController.getZoomControls();
		mZoomButtonsController.setOnZoomListener( new ZoomButtonsController.OnZoomListener() {

			public void onVisibilityChanged( boolean visible ) {
				if ( visible ) {
					updateZoomButtonsEnabled();
				}
			}

			// Each press or repeat steps the image one zoom increment and then resyncs the
			// buttons.
			public void onZoom( boolean zoomIn ) {
				if ( zoomIn ) {
					mImage.zoomIn();
				} else {
					mImage.zoomOut();
				}
				updateZoomButtonsEnabled();
			}
		} );

	}

}
