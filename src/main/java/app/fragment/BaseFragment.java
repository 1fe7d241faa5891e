package app.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public View rootView;
    public boolean visibleToUser;

    public <T extends View> T findView(int resId){
        return rootView.findViewById(resId);
    }

    public abstract void loadData();

    public void openActivity(Class<?> cls){
        startActivity(new Intent(getContext(),cls));
    }

    public final void onUserVisiable(){
        loadData();
    }

    public final void onUserHidden(){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
       if (getUserVisibleHint()){
           visibleToUser=true;
           onUserVisiable();
       }else {
           visibleToUser=false;
           onUserHidden();
       }
    }
}
