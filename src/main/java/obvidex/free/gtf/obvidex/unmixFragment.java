/*
 * Shows the extract screen: one button forwards its click to the hosting Main activity, which
 * pulls the hidden file out of a picture, and setReslut then shows the outcome in a text view.
 * Only that text view and the extract button are wired up in onCreateView.
 */
package obvidex.free.gtf.obvidex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class unmixFragment extends Fragment {
	/* 参数设置 */
		final int PIC = 1;
		final int FILE = 2;
		final int HIDE_DIALOG = 3;
		final int UN_MIX =4;
		String PICFile;//选定的PIC的路径
		String FileFile; //选定的文件的路径
		String UnMixFile; // MixPic所在的路径
		Handler mHandler; //处理UI的句柄
		Button mButton_UnMix ; // 提取文件的按钮
		Button mButton_choosePIC ; //选择PIC的按钮
		Button mButton_chooseFile ; //选择FILE的按钮
		Button mButton_mix;
		TextView result ;//显示运行结果的文本框
		
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View FragmentView = inflater.inflate(R.layout.unmix_fragment,container,false);
        // Set here and read by setReslut and the listener, so both need the view created first.
        result = (TextView)FragmentView.findViewById(R.id.mTextView_unmixresult);
        Button unmixbtn =(Button)FragmentView.findViewById(R.id.mButton_UnMix);
    	unmixbtn.setOnClickListener(new UnmixListener());
        return FragmentView;
    }
//显示提取的结果
    public void setReslut(boolean theresult)
    {
    	if(!theresult)
		{
			result.setText("出错，请重试");
		}
		else
		{
			 result.setText("提取完成，\n文件已经成功的从图片中被提取出来，保存在手机储存根目录的图种文件夹里。");
		}
    	
    }
		// 自定义的监听器
		class UnmixListener implements Button.OnClickListener {
			public void onClick(View v) {
				// Clears the previous outcome before the activity starts a new extraction.
				result.setText(" ");
				Main theactivity =  (Main) getActivity();
				theactivity.unmix_btn_click();
			}
		 }
}
