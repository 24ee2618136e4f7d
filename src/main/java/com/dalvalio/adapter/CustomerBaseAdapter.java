/*
 * Base for list adapters. It holds the data list, the context and an inflater made from that
 * context, and answers count, item and id from the list, which leaves row building to subclasses.
 * It can also read an item property through that property's getter by reflection.
 */
package com.dalvalio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class CustomerBaseAdapter<T> extends BaseAdapter {
	private List<T> mDataList = new ArrayList<T>(0);
	private Context mContext;
	private LayoutInflater mInflater;

	public CustomerBaseAdapter(Context context, List<T> dataList) {
		setContext(context);
		setList(dataList);
		mInflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getInflater() {
		return mInflater;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public T getItem(int position) {
		// An empty list gives null here rather than an exception.
		return getCount() == 0 ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected Object getFieldValue(String fieldName, int position) {
		if (fieldName == null) {
			return null;
		}
		T item = getItem(position);
		Object value = null;
		try {
			String firstLetter = fieldName.substring(0, 1);
			String otherLetter = fieldName.substring(1, fieldName.length());
			// For example, "createAt" gives "getCreateAt". An empty name, a null item or a missing
			// getter throws, and any such exception is logged and turns into a null result.
			String methodName = "get" + firstLetter.toUpperCase() + otherLetter;
			Class classType = item.getClass();
			Method method = classType.getMethod(methodName);
			if (method != null) {
				value = method.invoke(item);
			}
		} catch (Exception e) {
			Log.e("CustomerBaseAdapter.getFieldValue", e.toString());
		}
		return value;
	}

	protected Context getContext() {
		return mContext;
	}

	protected void setContext(Context context) {
		this.mContext = context;
	}

	protected List<T> getList() {
		return mDataList;
	}

	protected void setList(List<T> mList) {
		this.mDataList = mList;
	}
}
