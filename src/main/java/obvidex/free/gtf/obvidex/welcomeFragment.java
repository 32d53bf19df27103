/*
 * Shows a static welcome layout with no buttons or state; its public no-argument constructor lets
 * the framework recreate the fragment.
 */
package obvidex.free.gtf.obvidex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class welcomeFragment extends Fragment {
	public welcomeFragment(){
		
	}
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View FragmentView = inflater.inflate(R.layout.welcome_fragment,container,false);
        return FragmentView;
    }
}
