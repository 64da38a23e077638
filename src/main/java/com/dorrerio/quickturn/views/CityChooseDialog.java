/*
 * Province and city lists built once in the constructor. Provinces come from R.array.provinces,
 * and each province's cities come from the array whose id sits at the same index of
 * R.array.province_cities. Both arrays must therefore be in the same order, and the second must
 * have at least as many entries. The province field records whose cities are on the right, and the
 * city click handler reads it together with the tapped position to build the string it hands to
 * the listener.
 */
package com.dorrerio.quickturn.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilevo.kuaifan.R;

/**
 * Province and city chooser: the left list holds the provinces (R.array.provinces), the right one
 * the cities of the province tapped last. Tapping a city hands "province city" to the listener and
 * closes the dialog.
 */
public class CityChooseDialog extends Dialog {
    private DialogInput.MyDialogListener mListener;
    private String[] provinces;
    private String[][] cities;
    private int province;
    private ListView cityList;

    public CityChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_city_choose);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The width is 90% of the screen, e.g. 972 px on a 1080 px screen, and the height wraps
        // the content. It is set after setContentView on the dialog's window.
        getWindow().setLayout((int) (metrics.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

        // R.array.province_cities holds, for each province, the id of its city array.
        Resources res = context.getResources();
        provinces = res.getStringArray(R.array.provinces);
        cities = new String[provinces.length][];
        TypedArray ids = res.obtainTypedArray(R.array.province_cities);
        for (int i = 0; i < provinces.length; i++) {
            // Every entry of province_cities must reference a string array. Otherwise
            // getResourceId returns its default 0, which is no valid array id.
            cities[i] = res.getStringArray(ids.getResourceId(i, 0));
        }
        // The TypedArray is handed back here and must not be read after this.
        ids.recycle();

        ListView provinceList = (ListView) findViewById(R.id.province_list);
        cityList = (ListView) findViewById(R.id.city_list);
        provinceList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, provinces));
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCities(position);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The province part comes from the province field, i.e. the province last
                    // tapped, or the first one if none was tapped. With no listener set, the
                    // dialog still closes without reporting anything.
                    mListener.update(provinces[province] + " " + cities[province][position]);
                }
                dismiss();
            }
        });
        // The first province's cities are shown at once, so the right list is never empty when the
        // dialog opens.
        showCities(0);
    }

    private void showCities(int position) {
        province = position;
        // Each province tap replaces the city list with a new adapter over that province's array.
        cityList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, cities[position]));
    }

    /**
     * The listener can be set at any time before a city is tapped.
     */
    public void setmListener(DialogInput.MyDialogListener listener) {
        mListener = listener;
    }
}
