/*
 * Backs a grid of string ids that shows an arrow image for "2", "4", "6" and "8" and turns touches
 * on each image into press and release calls on an IControlGrid, passing that cell's id. Each cell
 * is one third of the height given to the constructor. Views are recycled through a ViewHolder.
 * The touch listener is attached only once, when a view is inflated, and it reads the id from the
 * image's tag, which getView rewrites on every bind.
 */
package com.dorrobex.hkplayer.zhaofei;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class GridViewAdapter extends BaseAdapter {
	private List<String> dataList;

	private int mHeight;
	private IControlGrid mControl;

	/**
	 * The list is kept by reference and read on every getCount and getView call, so it must not be
	 * null.
	 */
	public GridViewAdapter(List<String> dataList, int height, IControlGrid control) {
		this.dataList = dataList;
		this.mHeight = height;
		this.mControl = control;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(UZResourcesIDFinder.getResLayoutID("hkezviz_item_gridview"), parent, false);
			holder.imageView = (ImageView) convertView.findViewById(UZResourcesIDFinder.getResIdID("app_video_gridview_img"));
			// Because the image is clickable, its own onTouchEvent consumes ACTION_DOWN. The
			// listener returns false, so the later UP and CANCEL events still reach this view and
			// reach the listener.
			holder.imageView.setClickable(true);
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// The id is read at touch time, not captured here, because this listener stays
					// with the view while recycling binds it to other positions.
					String id = (String)view.getTag();
                    int action = motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
							mControl.actionDownById(id);
                            break;
                        case MotionEvent.ACTION_UP:
							mControl.actionUpById(id);
                            break;

                        // A cancelled gesture counts as a release, so an action started on DOWN is
                        // still ended.
                        case MotionEvent.ACTION_CANCEL:
							mControl.actionUpById(id);
                            break;
                        default:
                            break;
                    }
					return false;
				}
			});
			convertView.setTag(holder);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			// This uses integer division, so a height of 400 gives items of 133 each.
			int itemHeight = mHeight / 3;
			if (params == null) {
				params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
				convertView.setLayoutParams(params);
			} else {
				params.height = itemHeight;
				params.width = AbsListView.LayoutParams.MATCH_PARENT;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String id = dataList.get(position);
		holder.imageView.setTag(id);
		// Only "2", "4", "6" and "8" get an arrow; any other value clears the image a recycled
		// view last showed.
		if("2".equals(id)){
			holder.imageView.setImageResource(UZResourcesIDFinder.getResDrawableID("hkezviz_ptz_up"));
		}else if("4".equals(id)){
			holder.imageView.setImageResource(UZResourcesIDFinder.getResDrawableID("hkezviz_ptz_left"));
		}else if("6".equals(id)){
			holder.imageView.setImageResource(UZResourcesIDFinder.getResDrawableID("hkezviz_ptz_right"));
		}else if("8".equals(id)){
			holder.imageView.setImageResource(UZResourcesIDFinder.getResDrawableID("hkezviz_ptz_down"));
		}else{
			holder.imageView.setImageDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
	}
}
