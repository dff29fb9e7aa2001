/*
 * Shows a support screen whose button opens an email composer prefilled with app and device
 * details. sendSupportEmail reads the package name, version name and version code from the package
 * manager. It builds the subject from the package name and the given subject, and puts the model
 * and the Android release in the body before launching a chooser.
 */
package sollezo.quote_it;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import sollezo.quote_it.ui.DeviceInfo;

public class SupportFragment extends Fragment {
	
	Button	contactButton;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.support_fragment, container, false);
       contactButton = (Button) view.findViewById(R.id.contact_support);
       contactButton.setOnClickListener(new View.OnClickListener(){
   		@Override
   		public void onClick(View v) {
   			// This subject also fills the closing prompt of the email body.
   			sendSupportEmail("support request");
   		}
       });
       return view;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
	}
	
	public void sendSupportEmail(String subject){
		Intent emailIntent = null;
		String productName = null;
		String androidVersion = null;
		String phoneModel = DeviceInfo.getDeviceName();
		androidVersion = Build.VERSION.RELEASE;  
		String version = null;
		int vCode = 0;
		
		try {
			// If the lookup fails, the stack trace is printed, productName and version stay null
			// and vCode stays 0. The subject then reads "null support request" and the version
			// line "Version:null-0".
			PackageInfo pInfo = getActivity().getApplicationContext().getPackageManager().getPackageInfo("sollezo.quote_it", 0);
			version =  pInfo.versionName;
			productName=  pInfo.packageName;
			vCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// With the package found this is "sollezo.quote_it support request".
		String fullSubject = productName + " " + subject;
		
		// For versionName 1.2 and versionCode 5 the version line reads "Version:1.2-5". The body
		// ends with a prompt such as "Enter your support request:" for the user to answer.
		String detail = "--\nProduct:" + productName 
						+ "\nVersion:" + version + "-" + vCode
						+ "\nPhone Model:" + phoneModel 
						+ "\nAndroid Version:" + androidVersion
				+ "\n\n--"
				+ "\n\nEnter your " + subject + ":";
		
		// ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the chooser lets
		// the user pick one each time.
		emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
		        "mailto","support@quoteapp.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, fullSubject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, detail);
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	
	}
	
	public boolean isFiltered(){
		return false;
	}
	
	/*
	 * Save state when leaving
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
