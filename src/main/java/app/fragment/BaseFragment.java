/*
 * Base for fragments that keep their inflated root view for findView lookups and call loadData
 * every time the visibility hint turns true. When its view is destroyed, it unregisters a
 * LocalBroadcastManager receiver if a subclass has set one.
 */
package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class BaseFragment extends Fragment {

    public View rootView;
    public boolean visibleToUser;
    // a receiver the fragment registers with its view; released when the view goes
    public BroadcastReceiver receiver;

    /**
     * rootView must be assigned by the subclass before this is used; otherwise the call throws
     * NullPointerException.
     */
    public <T extends View> T findView(int resId){
        return rootView.findViewById(resId);
    }

    public abstract void loadData();

    public void openActivity(Class<?> cls){
        startActivity(new Intent(getContext(),cls));
    }

    public final void onUserVisible(){
        loadData();
    }

    public final void onUserHidden(){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
       // The hint is read back after super stores it, so visibleToUser always matches the stored
       // value. Each true call reloads data, including repeated ones.
       if (getUserVisibleHint()){
           visibleToUser=true;
           onUserVisible();
       }else {
           visibleToUser=false;
           onUserHidden();
       }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null receiver means nothing was registered, so the unregister step is skipped.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }
}
