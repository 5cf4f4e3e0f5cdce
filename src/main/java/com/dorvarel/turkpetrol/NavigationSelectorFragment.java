/*
 * Shows a dialog that lets the user pick Google Maps or Yandex.Navi to navigate to a coordinate
 * passed in the arguments. onCreateView reads the coordinate and sets up the two image clicks.
 * Each click builds an intent and starts it, showing the install_map_app toast when nothing
 * handles it. The Yandex click first checks that the app is installed and otherwise opens its
 * store listing.
 */
package com.dorvarel.turkpetrol;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

public class NavigationSelectorFragment extends DialogFragment {

    private ImageView imageViewGoogleMaps;
    private ImageView imageViewYandexNav;

    /**
     * Set in onCreateView; the click listeners read these fields when a click happens.
     */
    private float latitude;
    private float longtitude;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_navigationselector, container, false);

        getDialog().setTitle(R.string.choose_map);

        // The keys are spelled "longtitude" and "latitude", and callers must use the same
        // spelling; a missing key gives 0.
        longtitude = getArguments().getFloat("longtitude");
        latitude = getArguments().getFloat("latitude");

        imageViewGoogleMaps = (ImageView) rootView.findViewById(R.id.imageViewGoogleMaps);
        imageViewYandexNav = (ImageView) rootView.findViewById(R.id.imageViewYandexNav);

        imageViewGoogleMaps.setOnClickListener(GoogleMapClick());
        imageViewYandexNav.setOnClickListener(YandexNavClick());

        return rootView;
    }

    private View.OnClickListener GoogleMapClick()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Latitude comes first: 41.0 and 29.0 give the URI
                // "google.navigation:q=41.0,29.0".
                Intent intent = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q="
                                + String.valueOf(latitude).replace(",",".")
                                + ","
                                + String.valueOf(longtitude).replace(",",".")));
                // With no app able to handle the URI, startActivity throws, and the user sees a
                // toast instead.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.install_map_app, Toast.LENGTH_LONG).show();
                }
            }
        };
    }
    private View.OnClickListener YandexNavClick()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action plus the package limit the intent to the Yandex app, so the query
                // below finds only its activities.
                Intent intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                intent.setPackage("ru.yandex.yandexnavi");
                PackageManager manager = getActivity().getPackageManager();
                List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
                // Yandex.Navi not installed: open its store page instead
                if(infos == null || infos.size() == 0)
                {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=ru.yandex.yandexnavi"));
                }
                else
                {
                    // Coordinates go as string extras under lat_to and lon_to.
                    intent.putExtra("lat_to",String.valueOf(latitude).replace(",","."));
                    intent.putExtra("lon_to",String.valueOf(longtitude).replace(",","."));
                }

                // The store link can also fail when no app handles market URIs, so it is caught
                // the same way.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.install_map_app, Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
