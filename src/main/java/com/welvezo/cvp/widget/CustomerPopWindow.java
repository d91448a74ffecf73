/*
 * A dialog fragment, without a window title, that lists strings, optionally under a heading, and
 * reports the tapped position to a listener before closing. onCreateView inflates the layout,
 * hides or fills the heading row from hasTitle and title, and binds an adapter over the items
 * array. onCreateDialog removes the window's own title bar. The adapter reads items each time it
 * counts or draws rows.
 */
package com.welvezo.cvp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvezo.cvp.R;

public class CustomerPopWindow extends DialogFragment  {


	private ListView contentList;
	private PopItemListener itemListener;
	private LinearLayout titleLayout;
	private LinearLayout bottomLayout;
	private TextView titleView;
	private String title;
	private String[] items;
	private boolean hasTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Shares its layout with CustomerWishPopWindow.
        View v = inflater.inflate(R.layout.layout_wish_pop_window, container, false);
        titleLayout = (LinearLayout)v.findViewById(R.id.title_layout);
        titleView = (TextView)v.findViewById(R.id.pop_title);
        bottomLayout = (LinearLayout)v.findViewById(R.id.bottom_layout);
        // When hasTitle is false the whole heading row is hidden and title is never shown.
        if (!hasTitle)
        {
        	titleLayout.setVisibility(View.GONE);
        }
        else
        {

        	titleView.setText(title);
        }
        contentList = (ListView)v.findViewById(R.id.pop_content);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
            	// The listener runs first, and the dialog is then dismissed on every tap, even
            	// with no listener set.
            	if (itemListener != null)
            	{
            		itemListener.onItemSelected(position);
            	}
            	dismiss();
			}
			});
        contentList.setAdapter(new PopItemAdapter(getActivity()));
 

        return v;

    }
    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, or the
        // window raises an error, which is why it is done here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        return dialog;
    }
    
	private class ItemHolder {
		TextView label;
	}
	
	/**
	 * Adapter over the enclosing fragment's items array; each row's position doubles as its id.
	 */
	public class PopItemAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		
		
        @Override
        public Object getItem(int position) {
        	return getItemText(position);
        }
		
		public PopItemAdapter(Context context ) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		

		}
		
		@Override
		public int getCount() {
			// A null array gives an empty list rather than an error.
			return items == null ? 0 : items.length;
		}
		
		public String getItemText(int position) {
			// Indexes the array directly, so the position must lie from 0 to items.length - 1.
			return items[position];

		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int location, View view, ViewGroup parent) {
			ItemHolder holder;
			// Recycled rows reuse the holder stored in their tag, sparing a findViewById per row.
			if (view == null) {
				view = this.inflater.inflate(R.layout.list_item_pop_window,parent, false);
				holder = new ItemHolder();
				holder.label = (TextView) view.findViewById(R.id.item_id);
				view.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) view.getTag();
			}
			
		
			holder.label.setText(getItemText(location));
			
			return view;
		}
	}

	 /**
	  * Receives the zero-based index of the tapped row within items.
	  */
	 public interface PopItemListener {
		void onItemSelected(int position);

	  }	 


}
