/*
 * Shows a live camera stream from VMSNetSDK inside a FrameLayout and connects its optional
 * on-screen controls to the SDK and to an IControlListener. The constructor inflates one of two
 * layouts chosen by info.isEnableFull(). Only the full layout binds the title, buttons, quality
 * label and nine-cell grid, so every later use of those views is guarded by the same flag. The
 * first global layout of the surface calls start(), which runs startLiveOpt on a Looper thread and
 * sets isPlaying from its callbacks; stopRealPlay and the audio methods rely on that flag. Grid
 * cells and the zoom buttons reach the camera through actionDownById/actionUpById and
 * sendPTZCtrlCommand.
 */
package com.dorrobex.hkplayer.zhaofei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.FileUtils;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class ResourceHkPlayerView extends FrameLayout implements View.OnTouchListener, SurfaceHolder.Callback, ViewTreeObserver.OnGlobalLayoutListener, IControlGrid{
	/**是否正在放大*/
	private boolean isZooming = false;
	protected CustomSurfaceView mSurfaceView;  //当前正在播放的monitor
	/**当前是否正在播放 */
	private volatile boolean isPlaying = false;
	/** 码流类型 */
	private int mStreamType = 3;
	// Shared result handler for every grid and zoom-button PTZ command; it only logs the outcome.
	private OnVMSNetSDKBusiness ptzCallback = new OnVMSNetSDKBusiness() {
		@Override
		public void onSuccess(Object info) {
			Log.i("", "onSuccess");
		}
		@Override
		public void onFailure() {
			Log.i("", "onFailure");
		}
	};

	// These views and the ones below stay null unless info.isEnableFull() is true, which is why
	// every method that touches them checks that flag first.
	private ImageView backbtn,prebtn,photobtn,nextbtn,bigbtn,smallbtn;
	private TextView topTitleTxt,qingxiduTxt;
	private GridView gridView;
	
	private View topControlView;
	private View bottomControlView;
	
	protected ResourceViewInfo info;//数据对象
	protected IControlListener listener;
	private Activity mActivity;
	
	@SuppressWarnings("deprecation")
	public ResourceHkPlayerView(Activity context,ResourceViewInfo info,IControlListener listener) {
		super(context);
		this.mActivity = context;
		this.info = info;
		this.listener = listener;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;
		// The full layout carries the title bar, buttons and grid; the other layout is used for a
		// bare video view, and in that case only the surface and back button are looked up.
		if(info.isEnableFull()){
			view = inflater.inflate(UZResourcesIDFinder.getResLayoutID("hkezviz_player_liveview_ui"), null);
		}else{
			view = inflater.inflate(UZResourcesIDFinder.getResLayoutID("hkezviz_player_liveview_noui"), null);
		}
		view.setBackgroundColor(Color.BLACK);
		
		mSurfaceView = (CustomSurfaceView) view.findViewById(UZResourcesIDFinder.getResIdID("app_video_surfaceview"));
		// Playback is not started from the surface callbacks, which are empty; it starts on the
		// first global layout of the surface instead.
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(this);  
		
		backbtn = (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("app_video_backbtn"));
		
		if(info.isEnableFull()){
			topControlView = view.findViewById(UZResourcesIDFinder.getResIdID("app_video_top_view"));
			bottomControlView = view.findViewById(UZResourcesIDFinder.getResIdID("app_video_bottom_view"));
			 //实例化手势监听器，这里注册匿名对象  
	        final GestureDetector gestureDetector=new GestureDetector(context,new HKPlayerGestureListener());   
	        view.setClickable(true);
	        // Taps on the video go to HKPlayerGestureListener, which toggles the control bars and
	        // the grid.
	        view.setOnTouchListener(new OnTouchListener() {
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) {  
	                //此处的事件处理，采用监听器来实现  
	                return gestureDetector.onTouchEvent(event);  
	            }  
	        }); 
	        
	        // Stays 0 unless the page is immersive, so the top bar only grows when a status bar is
	        // drawn over it.
	        int statusBarHeight = 0;
	        if(info.isInImmerseState()){
	        	int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");   
		        if (resourceId > 0){   
		        	statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);   
		        } 
	        }

			RelativeLayout topView = (RelativeLayout) view.findViewById(UZResourcesIDFinder.getResIdID("app_video_top_view"));
	        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
	        // The height is 48 dp converted to pixels plus the status bar height, so the bar's
	        // contents sit below an overlaid status bar.
	        lp.height = UZUtility.dipToPix(48) + statusBarHeight;
			topView.setLayoutParams(lp);
			
			backbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.backBtnOnClick(info);
				}
			});
			
			topTitleTxt = (TextView)view.findViewById(UZResourcesIDFinder.getResIdID("app_video_title"));
			
			prebtn = (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("app_video_pre"));
			prebtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.preBtnOnClick(info);
				}
			});
			
			photobtn = (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("app_video_photo"));
			photobtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The millisecond timestamp gives each capture its own file name, and the same
					// name is reused below to build the path passed to the listener.
					String photoName = "Picture" + System.currentTimeMillis() + ".jpg";	
			        int retCaptureOpt = VMSNetSDK.getInstance().captureLiveOpt(info.getIndex(),FileUtils.getPictureDirPath().getAbsolutePath(), photoName);
			        // Each known result code shows its own toast, and unknown codes are ignored;
			        // only 1007 forwards the saved file path to listener.capturePhoto.
			        switch (retCaptureOpt){
			            case 1004:
			                UIUtils.showShort("SD卡不可用");
			                break;
			            case 1005:
			            	UIUtils.showShort("SD卡空间不足");
			                break;
			            case 1006:
			                UIUtils.showShort("抓拍失败");
			                break;
			            case 1007:
			            	UIUtils.showShort("抓拍成功");
			            	listener.capturePhoto(FileUtils.getPictureDirPath().getAbsolutePath() + "/" + photoName);
			                break;
			            default:break;
			        }
				}
			});
			
			nextbtn = (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("app_video_next"));
			nextbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.nextBtnOnClick(info);
				}
			});
			
			bigbtn = (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("app_video_big"));
			bigbtn.setClickable(true);
			// DOWN sends a START and UP or CANCEL sends a STOP for the same id, so zooming lasts
			// only while the button is held. Returning false leaves the event to the view's own
			// touch handling.
			bigbtn.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()){
		            case MotionEvent.ACTION_DOWN:
		            	ResourceHkPlayerView.this.actionDownById("11");
		                break;
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_CANCEL:
		            	ResourceHkPlayerView.this.actionUpById("11");
		                break;
		            default:break;
					}
					return false;
				}
			});
			
			smallbtn = (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("app_video_small"));
			smallbtn.setClickable(true);
			smallbtn.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()){
		            case MotionEvent.ACTION_DOWN:
		            	ResourceHkPlayerView.this.actionDownById("12");
		                break;
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_CANCEL:
		            	ResourceHkPlayerView.this.actionUpById("12");
		                break;
		            default:break;
					}
					return false;
				}
			});
			
			
			qingxiduTxt =(TextView)view.findViewById(UZResourcesIDFinder.getResIdID("app_video_qingxidu"));
			qingxiduTxt.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The tap toggles only between 3 and 1; type 2 can be reached only through
	            	// sendStreamType.
	            	if (mStreamType == 3) {
	                    mStreamType = 1;
	                } else {
	                    mStreamType = 3;
	                }
	            	//切换清晰度后 先停止原先的播放再重新播放
					stopRealPlay();
					start();
	            }
	        });
			
			//九宫格
			List<String> data = new ArrayList<String>();
            // The cells are labelled "1" to "9" in a 3-column grid, but
            // actionDownById/actionUpById handle only "2", "4", "6" and "8" of these; the other
            // cells send nothing.
            data.add ("1");
            data.add ("2");
            data.add ("3");
            data.add ("4");
            data.add ("5");
            data.add ("6");
            data.add ("7");
            data.add ("8");
            data.add ("9");
            
            gridView = (GridView) view.findViewById(UZResourcesIDFinder.getResIdID("app_video_gridview"));
            // The adapter receives this view as its IControlGrid, so cell presses come back
            // through actionDownById and actionUpById with the cell label.
            GridViewAdapter gridViewAdapter = new GridViewAdapter(data,UZUtility.dipToPix(120),this);
            gridView.setNumColumns(3);
            gridView.setAdapter(gridViewAdapter);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		}

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        addView(view,layoutParams);
        
        // onTouch returns true, so the frame consumes every touch that reaches it and none passes
        // to views behind it.
        setOnTouchListener(this);
	}
	
	/**获取视图信息*/
	public ResourceViewInfo getViewInfo(){
		return info;
	}
	
	// The SDK is called only while isPlaying is set. The method returns true whenever a stop was
	// attempted, whatever stopLiveOpt returned, and false when nothing was playing. isPlaying is
	// cleared only when stopLiveOpt returns true.
	public boolean stopRealPlay() {
		boolean resultFlag = false;
		if(isPlaying){
	        resultFlag = VMSNetSDK.getInstance().stopLiveOpt(info.getIndex());
	        if (resultFlag) {
	        	isPlaying = false;
	        	if(info.isEnableFull()){
	        		UIUtils.showShort("停止成功");
	        	}
	        	
	        }
	        resultFlag = true;
		}

        return resultFlag;
    }

	// Returns false without calling the SDK while no stream is playing; closeAudio follows the
	// same rule.
	public boolean openAudio() {
		if (!isPlaying) {
            return false;
        }

        return VMSNetSDK.getInstance().startLiveAudioOpt(info.getIndex());
    }
	
	public boolean closeAudio() {
		if (!isPlaying) {
            return false;
        }

        return VMSNetSDK.getInstance().stopLiveAudioOpt(info.getIndex());

    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}
	
	// Enabling installs a listener that forwards each source and destination rectangle from the
	// surface to zoomLiveOpt. Disabling removes it and sends one zoomLiveOpt with false and null
	// rectangles. isZooming lets start() undo the zoom before restarting.
	public void setZoom(boolean isZoom){
		if(isZoom){
			isZooming = true;
			mSurfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {
	            @Override
	            public void onZoomChange(CustomRect srcRect, CustomRect dstRect) {
                    VMSNetSDK.getInstance().zoomLiveOpt(ResourceHkPlayerView.this.info.getIndex(),true, srcRect, dstRect);
	            }
	        });
		}else{
			isZooming = false;
			mSurfaceView.setOnZoomListener(null);
			VMSNetSDK.getInstance().zoomLiveOpt(info.getIndex(),false,null,null);
		}
        
	}
	
	public void sendPTZCtrlCommand(final boolean isOldVersion,final String action,final int command,final int speed,final OnVMSNetSDKBusiness business) {
		 // Commands 39, 9 and 8 run on a new thread with its own Looper, which the answer quits.
		 // Any other command runs on the caller's thread.
		 if(command == 39 || command == 9 || command == 8){
			 new Thread(new Runnable() {
	                @Override
	                public void run() {
	                	Looper.prepare();
	                	final Looper looper = Looper.myLooper();
	                	// The wrapper calls business first and then quits the Looper, so the
	                	// caller's callbacks run on this worker thread, not on the UI thread.
	                	VMSNetSDK.getInstance().sendPTZCtrlCommand(ResourceHkPlayerView.this.info.getIndex(),isOldVersion,action,command,speed,new OnVMSNetSDKBusiness() {
	                		@Override
	                		public void onSuccess(Object obj) {
	                			business.onSuccess(obj);
	                			looper.quit();
	                		}
	                		@Override
	                		public void onFailure() {
	                			business.onFailure();
	                			looper.quit();
	                		}
	                	});
	                    // Blocks until one of the two callbacks quits the Looper, after which the
	                    // thread ends.
	                    Looper.loop();
	                }
	            }).start();
		 }else{
			 VMSNetSDK.getInstance().sendPTZCtrlCommand(ResourceHkPlayerView.this.info.getIndex(),isOldVersion,action,command,speed,business); 
		 }
		
    }
	
	/** 切换码流类型 */
    public void sendStreamType(int streamType) {
    	if (streamType == 1) {
            mStreamType = 3;
        }else if(streamType == 2){
            mStreamType = 1;
        }else{
        	mStreamType = 2;
        }
    	//切换清晰度后 先停止原先的播放再重新播放
		stopRealPlay();
		start();
    }
    
    // Without the full UI it returns false and changes nothing. Otherwise the top bar and the
    // bottom bar each flip their own visibility, and the grid flips only when info.isShowControl()
    // is set.
    public class HKPlayerGestureListener extends GestureDetector.SimpleOnGestureListener{  
        @Override  
        public boolean onSingleTapUp(MotionEvent e) {  
        	if(info.isEnableFull()){
        		if(topControlView.getVisibility() == View.VISIBLE){
            		topControlView.setVisibility(View.GONE);
            	}else{
            		topControlView.setVisibility(View.VISIBLE);
            	}
            	if(bottomControlView.getVisibility() == View.VISIBLE){
            		bottomControlView.setVisibility(View.GONE);
            	}else{
            		bottomControlView.setVisibility(View.VISIBLE);
            	}
            	if(info.isShowControl()){
            		if(gridView.getVisibility() == View.VISIBLE){
                		gridView.setVisibility(View.GONE);
                	}else{
                		gridView.setVisibility(View.VISIBLE);
                	}
            	}
        		
        		return true;
        	}
            return false;
        }  
    } 

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		// The listener removes itself before starting, so later layout passes do not start the
		// stream again.
		mSurfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		start();
	}
	
	// Starting needs info's index and system code. With the full UI, the title, grid, quality
	// label and a loading dialog are refreshed before the stream request goes out.
	private void start() {
		// A zoom left over from the previous stream is cleared before the new one opens.
		if(isZooming){
			setZoom(false);
		}
		if(info.isEnableFull()){
			topTitleTxt.setText(info.getTitle());			
			if(info.isShowControl()){
				gridView.setVisibility(View.VISIBLE);
			}else{
				gridView.setVisibility(View.GONE);
			}
			if(info.isShowQxd()){
				qingxiduTxt.setVisibility(View.VISIBLE);
			}else{
				qingxiduTxt.setVisibility(View.GONE);
			}
			
			// Stream type 1 gets one label and every other type gets the second label.
			if(mStreamType == 1){
				qingxiduTxt.setText("超清");
	        }else{
	        	qingxiduTxt.setText("高清");
	        }
			
			// The String overload always replaces any existing dialog; it is cancelled from the
			// start callbacks on the UI thread.
			UIUtils.showLoadingProgressDialog(mActivity, "加载中...");
		}
		
        // The SDK call runs off the UI thread with a Looper so its callbacks can be delivered
        // there. Those callbacks switch back to the UI thread with runOnUiThread before touching
        // the dialog or toasts, and quit the Looper so the thread ends.
        new Thread() {
            @Override
            public void run() {
            	Looper.prepare();
            	final Looper looper = Looper.myLooper();
            	VMSNetSDK.getInstance().startLiveOpt(info.getIndex(),info.getSysCode(),mSurfaceView,mStreamType,new OnVMSNetSDKBusiness() {

                    @Override
                    public void onFailure() {
                    	// The listener is told on the worker thread, before isPlaying changes and
                    	// before the UI runnable is posted.
                    	listener.onFailureLive(info);
                    	looper.quit();

                        isPlaying = false;
                        if(info.isEnableFull()){
                        	mActivity.runOnUiThread(new Runnable() {
            					@Override
            					public void run() {
            						UIUtils.cancelProgressDialog();
                                    UIUtils.showShort("启动取流失败");
            					}
            				});
                        }
                    }

                    @Override
                    public void onSuccess(Object obj) {
                    	listener.onSuccessLive(info);
                    	looper.quit();

                        // isPlaying is volatile because this write happens on the worker thread
                        // while stopRealPlay and the audio methods read it on the caller's thread.
                        isPlaying = true;
                        if(info.isEnableFull()){
                        	mActivity.runOnUiThread(new Runnable() {
            					
            					@Override
            					public void run() {
            						UIUtils.cancelProgressDialog();
                    	        	UIUtils.showShort("启动取流成功");
            					}
            				});
                        }
                    }
                });
            	Looper.loop();
            }
          }.start();
	}
	
	// The current stream stops and the stream type resets to 3 before info takes the new values,
	// because start() reads title, system code and flags from info.
	public void playSysCode(String title,String sysCode,boolean isShowControl,boolean isShowQxd) {
		//停止当前播放，重置码流类型后播放新的资源
		stopRealPlay();
		mStreamType = 3;

		info.setTitle(title);
		info.setSysCode(sysCode);
		info.setShowControl(isShowControl);
		info.setShowQxd(isShowQxd);

		start();
	}

	// Each handled id sends a START with a fixed command code, the "old version" flag and speed
	// 152 through ptzCallback. Ids that are not listed are ignored.
	@Override
	public void actionDownById(String id) {
		if("2".equals(id)){
			sendPTZCtrlCommand(true,"START",21,152,ptzCallback);
		}else if("4".equals(id)){
			sendPTZCtrlCommand(true,"START",23,152,ptzCallback);
		}else if("6".equals(id)){
			sendPTZCtrlCommand(true,"START",24,152,ptzCallback);
		}else if("8".equals(id)){
			sendPTZCtrlCommand(true,"START",22,152,ptzCallback);
		}else if("11".equals(id)){
			sendPTZCtrlCommand(true,"START",11,152,ptzCallback);
		}else if("12".equals(id)){
			sendPTZCtrlCommand(true,"START",12,152,ptzCallback);
		}
	}

	// Mirrors actionDownById with STOP and the same command per id, so every press must be paired
	// with a release to end the movement.
	@Override
	public void actionUpById(String id) {
		if("2".equals(id)){
			sendPTZCtrlCommand(true,"STOP",21,152,ptzCallback);
		}else if("4".equals(id)){
			sendPTZCtrlCommand(true,"STOP",23,152,ptzCallback);
		}else if("6".equals(id)){
			sendPTZCtrlCommand(true,"STOP",24,152,ptzCallback);
		}else if("8".equals(id)){
			sendPTZCtrlCommand(true,"STOP",22,152,ptzCallback);
		}else if("11".equals(id)){
			sendPTZCtrlCommand(true,"STOP",11,152,ptzCallback);
		}else if("12".equals(id)){
			sendPTZCtrlCommand(true,"STOP",12,152,ptzCallback);
		}
	}
}
