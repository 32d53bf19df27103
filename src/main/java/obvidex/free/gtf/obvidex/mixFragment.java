/*
 * Shows the mix screen: three buttons forward their clicks to the hosting Main activity, which
 * picks a picture, picks a file and combines them, and setresult then shows the outcome in a text
 * view. The fragment keeps no state except that view, so it must be attached to a Main activity
 * and its view must exist before setresult is called.
 */
package obvidex.free.gtf.obvidex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class mixFragment extends Fragment {
		/**
		 * Assigned in onCreateView; setresult and the picture listener write to it, so both depend
		 * on the view having been created first.
		 */
		private TextView result;
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        //inflate the fragment view
        View FragmentView = inflater.inflate(R.layout.mix_fragment,container,false);
        //get the buttons
        Button choosePicButton = (Button)FragmentView.findViewById(R.id.mButton_choosePIC);
        Button chooseFileButton = (Button)FragmentView.findViewById(R.id.mButton_chooseFile);
        Button mixButton = (Button)FragmentView.findViewById(R.id.mButton_mix);
        result = (TextView)FragmentView.findViewById(R.id.mTextView_mixresult);
				//set the listens of buttons
	    	chooseFileButton.setOnClickListener(new ChooseFileListener());
	    	choosePicButton.setOnClickListener(new ChoosePicListener());
	    	mixButton.setOnClickListener(new MixListener());
        return FragmentView;
    }
    void showToast(String s)
    {
			Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
    }
//刷新下面的显示结果。
    public void setresult(boolean theresult)
    {
      		// False shows the retry error text; true shows the success text naming the folder in
      		// storage where the picture is saved.
      		if(!theresult)
      		{
      			result.setText("出错了，请重试");
      		}
      		else
      		{
      			 result.setText("成功的把文件合成进图片!\n保存在手机储存根目录的图种文件夹下！");
      		}
    }
	   
// 自定义的三个监听器
	class MixListener implements Button.OnClickListener {
		public void onClick(View v) {
			// The cast throws ClassCastException if the host activity is not Main, as do the casts
			// in the other two listeners.
			Main theactivity = (Main) getActivity();
			theactivity.mix_btn_click();
		}
	 }

	class ChoosePicListener implements Button.OnClickListener {
		public void onClick(View v) {
			// Clears the old outcome when a new picture is picked, so the previous result no
			// longer shows.
			result.setText(" ");
			Main theactivity =  (Main) getActivity();
			theactivity.choosepic_btn_click();
		}
	 }
	 
	class ChooseFileListener implements Button.OnClickListener {
		public void onClick(View v) {
			Main theactivity =  (Main) getActivity();
			theactivity.choosefile_btn_click();
		}
	}
}
