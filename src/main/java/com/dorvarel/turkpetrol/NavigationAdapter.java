/*
 * Fills a GridView with NavigationItem cells, each showing a name and an image resource. Recycled
 * cells reuse their looked-up views through a ViewHolder stored as the view tag. Text colour
 * follows the login flag given at construction, and each cell's height is one third of the grid's
 * height.
 */
package com.dorvarel.turkpetrol;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarel.turkpetrol.model.NavigationItem;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {
    private LayoutInflater layoutinflater;
    private List<NavigationItem> listStorage;
    private GridView gridView;
    /**
     * Read only at construction; a change in login state needs a new adapter before the colours
     * change.
     */
    private boolean isLogin;

    private Context context;

    public NavigationAdapter(Context context, GridView gv, List<NavigationItem> customizedListView, boolean isLogin) {
        this.context = context;
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listStorage = customizedListView;
        gridView = gv;
        this.isLogin = isLogin;
    }

    @Override
    public int getCount() {
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the NavigationItem; callers must index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listViewHolder;
        // Inflates and looks up child views only for a new cell; a recycled cell takes its holder
        // from the tag.
        if (convertView == null) {
            listViewHolder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.navigation_item, parent, false);
            listViewHolder.textInListView = (TextView) convertView.findViewById(R.id.navigationTitle);
            listViewHolder.imageInListView = (ImageView) convertView.findViewById(R.id.navigationImage);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }


        listViewHolder.textInListView.setText(listStorage.get(position).name);
        listViewHolder.imageInListView.setImageResource(listStorage.get(position).imageId);

        // These entries are greyed out unless the user is logged in
        if(position == 0 || position == 2 || position == 6 || position == 8)
        {
            // Only the text colour changes with login state; the image is set the same way in both
            // cases.
            if(isLogin)
            {
                listViewHolder.textInListView.setTextColor(Color.WHITE);
            }
            else
            {
                listViewHolder.textInListView.setTextColor(Color.DKGRAY);
            }
        }
        else
        {
            // Colour is set on every bind because a recycled cell keeps the colour from its
            // previous position.
            listViewHolder.textInListView.setTextColor(Color.WHITE);
        }

        // Height comes from the grid's current height: a 900 px grid gives 300 px cells, so three
        // rows fill it.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, gridView.getHeight() / 3);
        convertView.setLayoutParams(param);

        return convertView;
    }

    static class ViewHolder {
        TextView textInListView;
        ImageView imageInListView;
    }
}
