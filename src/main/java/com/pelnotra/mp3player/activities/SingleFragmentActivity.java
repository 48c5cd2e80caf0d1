/*
 * Base activity for screens that host a single fragment. onCreate sets up the toolbar with an up
 * arrow and applies the theme colors from the shared preferences file. It adds the subclass's
 * fragment from createFragment only when the container is empty, so a recreated activity keeps the
 * fragment the FragmentManager restored. setTheme and the two change methods reread the
 * preferences on each call, so they pick up the latest values SettingsFragment wrote. They use
 * mToolbar and layout, which onCreate assigns before its first setTheme call.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

public abstract class SingleFragmentActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private ShareActionProvider provider;
    private Window window;
    private FragmentDrawer drawerFragment;
    private RelativeLayout layout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        window = getWindow();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        layout = (RelativeLayout)findViewById(R.id.main_layout);
        setTheme();
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        // After a configuration change the restored fragment is found here, and adding another
        // would stack a duplicate.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
    protected void changeToolbarTitle(String title){
        getSupportActionBar().setTitle(title);
    }
    protected abstract Fragment createFragment();
    /**
     * Public so a hosted fragment can repaint after a color change. The status bar takes the top
     * menu color passed through getBrightness with factor 0.5, and the toolbar takes the color
     * itself.
     */
    public void setTheme(){
        SharedPreferences sp = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String topMenuColor = sp.getString(SettingsFragment.THEME_COLOR_TOP_MENU, getResources().getString(R.string.default_top_menu));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Utilities.getBrightness(topMenuColor,0.5));
        }
        mToolbar.setBackgroundColor(Color.parseColor(topMenuColor));
        String bodyColor = sp.getString(SettingsFragment.THEME_COLOR_BODY, getResources().getString(R.string.default_body_color));
        Boolean enableGradientEffect = sp.getBoolean(SettingsFragment.ENABLE_GRADIENT_EFFECT, true);
        if(enableGradientEffect==true){
            // Four top-to-bottom stops: the body color, variants from getBrightness with factors
            // 1.4 and 1.1, then the body color again.
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor,1.4), Utilities.getBrightness(bodyColor,1.1), Color.parseColor(bodyColor)});
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(gradient);
            } else {
                layout.setBackground(gradient);
            }
        }else{
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }
    }
    /**
     * Paints a flat body color whatever the gradient setting, and leaves the toolbar and system
     * bars unchanged.
     */
    protected void changeBackgroundColor(){
        SharedPreferences sp = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String bodyColor = sp.getString(SettingsFragment.THEME_COLOR_BODY,
                getApplicationContext().getResources().getString(R.string.default_body_color));
        layout.setBackgroundColor(Color.parseColor(bodyColor));
    }
    /**
     * Like setTheme's body handling, but the toolbar also takes the body color, and on API 21+ the
     * status and navigation bars take getBrightness of it with factor 0.6.
     */
    protected void changeBackgroundFullScreen(){
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String bodyColor = sp.getString(SettingsFragment.THEME_COLOR_BODY, getApplicationContext().getResources().getString(R.string.default_body_color));
        boolean enableGradientEffect = sp.getBoolean(SettingsFragment.ENABLE_GRADIENT_EFFECT, true);
        if(enableGradientEffect==true){
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4),
                            Utilities.getBrightness(bodyColor,1.1), Color.parseColor(bodyColor)});
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(gradient);
            } else {
                layout.setBackground(gradient);
            }
        }else{
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }
        mToolbar.setBackgroundColor(Color.parseColor(bodyColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Utilities.getBrightness(bodyColor,0.6));
            window.setNavigationBarColor(Utilities.getBrightness(bodyColor,0.6));
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this activity and returns to the previous screen.
            case android.R.id.home:
                finish();
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
