/*
 * Builds and sends SOAP 1.1 requests to one ASMX endpoint and returns the parsed response body.
 * Callers first store inputs through the static setters, and InvokeMethod later reads them. This
 * shared static state persists between calls, except that the explicit history dates are cleared
 * once they have been used. InvokeMethod picks the parameter set from the method name, filling it
 * from these fields and from Global (credentials, selected item, job and message data). It then
 * wraps the request in an envelope with the VehicleHistory, double and date mappings. MakeCall
 * posts it and returns the response object, or null on failure.
 */
package insight.streeteagle.m.webservice;

import android.os.Build;
import android.text.TextUtils;

import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.GarminJob;
import insight.streeteagle.m.objects.GarminMsg;
import insight.streeteagle.m.objects.VehicleHistory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {

	/**
	 * Endpoint address that MakeCall posts every request to.
	 */
	private static String URL_WS = "https://internal.service.example/Data.asmx";																								

	/**
	 * Namespace used for the request element, for the VehicleHistory mapping and as the prefix of
	 * the SOAPAction header.
	 */
	private static String NAMESPACE = "http://internal.service.example/Data.asmx";																							
	/**
	 * Its meaning depends on the method: an object type, feedback text, generic input, or
	 * pipe-delimited route or analytics fields. getSEObjectList and LiveRoute overwrite an empty
	 * value with a default, and that default stays for later calls.
	 */
	private static String extraParams = "";
	private static String setSEAlertInput = "";
	private static String objectTypeParams = "";
	private static String objectIdentifierParams = "";

	/**
	 * An explicit history range used only when both values are non-empty; getSEHistoryList resets
	 * both to empty after sending them.
	 */
	private static String START_DATE = "";
	private static String END_DATE = "";
	/**
	 * Chooses the submitDispatch payload: true sends the waypoint job in Global.garmJob, false
	 * sends the text message in Global.garmMessage.
	 */
	private static boolean submitJobMsgType = true;
	/**
	 * Route id for LiveRoute calls that are not all-route calls; when it is empty, the selected
	 * item's id is sent instead.
	 */
	private static String extraParamsRouteId="";
	
	public static String getExtraParamsRouteId() {
		return extraParamsRouteId;
	}

	public static void setExtraParamsRouteId(String extraParamsRouteId) {
		WebService.extraParamsRouteId = extraParamsRouteId;
	}	
	public static void setAlertInputStr(String setSEAlertInput) {
		WebService.setSEAlertInput = setSEAlertInput;
	}

	public static void setSubmitJobMsgType(boolean submitJobMsgType) {
		WebService.submitJobMsgType = submitJobMsgType;
	}

	public static void setObjectTypeParams(String objectTypeParams) {
		WebService.objectTypeParams = objectTypeParams;
	}

	public static void setObjectIdentifierParams(String objectIdentifierParams) {
		WebService.objectIdentifierParams = objectIdentifierParams;
	}

	public static void setExtra(String extraparams1) {
		WebService.extraParams = extraparams1;
	}

	public static void setStartEndDate(String startDate, String endDate) {
		START_DATE = startDate;
		END_DATE = endDate;
	}

	/**
	 * Method names that no case matches are still sent, carrying no parameters.
	 */
	public static SoapObject InvokeMethod(String methodName) {

		SoapObject soapReq;
		String methodNameSoap = methodName;
		// The name LiveRoute is sent as getSEObject in both the element and the SOAPAction, while
		// the switch below still uses LiveRoute to pick its own parameter set.
		if (methodName.equals("LiveRoute"))
			methodNameSoap = "getSEObject";
		soapReq = GetSoapObject(methodNameSoap);
		int loopCounter = 0;

		switch (methodName) {

		case "getSEAlerts":
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			soapReq.addProperty("compressData",false);
			break;

		case "setSEAlert":
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			soapReq.addProperty("input", setSEAlertInput);
			break;
		case "getSERecents":
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			soapReq.addProperty("type", extraParams);
			soapReq.addProperty("objectID", Global.GLOBAL_SELECTED_ITEM.getID());
			break;

		case "getSEObjectList":
			// The default is written into the shared field, so with nothing set the objectType
			// becomes "vehicle|compress", and "vehicle" remains for later calls.
			if (extraParams.equals("")) {
				extraParams = "vehicle";
			}
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			soapReq.addProperty("objectType", extraParams+"|compress");
			break;
		case "getSEObject":
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			soapReq.addProperty("objectType", extraParams+"|compress");
			// An objectID of "-1" asks for every object rather than the selected one.
			if(Global.IsAllSelected)
				soapReq.addProperty("objectID", "-1");
			else
				soapReq.addProperty("objectID", Global.GLOBAL_SELECTED_ITEM.getID());
			break;

		case "LiveRoute":
			if (extraParams.equalsIgnoreCase(""))
				extraParams = "live_route-vehicle";

			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			soapReq.addProperty("objectType", extraParams+"|compress");
			// The objectID is chosen in order: "-1" when Global.ALL_ROUTE_CALL is set, then the
			// stored route id, then the selected item's id.
			if(Global.ALL_ROUTE_CALL)
				soapReq.addProperty("objectID", "-1");
			else{
					if(!TextUtils.isEmpty(getExtraParamsRouteId())){
						soapReq.addProperty("objectID", getExtraParamsRouteId());										
					}else
						soapReq.addProperty("objectID", Global.GLOBAL_SELECTED_ITEM.getID());
				}
			break;

		case "getSEHistoryList":
			// If either bound is missing, a whole-day range is derived from Global.historyDate
			// instead.
			if (TextUtils.isEmpty(START_DATE) || TextUtils.isEmpty(END_DATE)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a",Locale.US);
				Calendar cal = Calendar.getInstance();
				Date selectedDate = Global.historyDate;
				int offset = TimeZone.getDefault().getRawOffset();
				int offsetSeconds = offset / 1000;
				cal.add(Calendar.SECOND, offsetSeconds);
				// Bounds are printed in GMT as a 12-hour US-style clock, for example "10:00 PM".
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				cal.add(Calendar.HOUR_OF_DAY, 1);
				// From here the calendar holds Global.historyDate, and zeroing HOUR, MINUTE,
				// SECOND and AM_PM moves it to that day's local midnight.
				cal.setTime(selectedDate);
				cal.set(Calendar.HOUR, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.AM_PM, Calendar.AM);
				String startTime = dateFormat.format(cal.getTime());
				// The end bound is local midnight plus 24 hours minus one second. In a UTC+2 zone,
				// the start prints as 10:00 PM GMT of the previous day and the end as 09:59 PM GMT
				// of the selected day, since seconds are not printed.
				cal.add(Calendar.HOUR, 24);
				cal.add(Calendar.SECOND, -1);
				String endTime = dateFormat.format(cal.getTime());
				soapReq.addProperty("username", Global.userInfo.getUsername());
				soapReq.addProperty("password", Global.userInfo.getPassword());
				soapReq.addProperty("objectType", objectTypeParams);
				soapReq.addProperty("objectIdentifier",objectIdentifierParams);
				soapReq.addProperty("utcStart", startTime);
				soapReq.addProperty("utcEnd", endTime);
				soapReq.addProperty("compressData",false);
				System.out.println(Global.historyDate);
			} else {
				soapReq.addProperty("username", Global.userInfo.getUsername());
				soapReq.addProperty("password", Global.userInfo.getPassword());
				soapReq.addProperty("objectType", objectTypeParams);
				soapReq.addProperty("objectIdentifier",objectIdentifierParams);
				soapReq.addProperty("utcStart", START_DATE);
				soapReq.addProperty("utcEnd", END_DATE);
				soapReq.addProperty("compressData",false);
				System.out.println("START_DATE_HISTORY : " + START_DATE+ " END_DATE_HISTORY : "+END_DATE);
				// Cleared so that a later history call without a new setStartEndDate falls back to
				// Global.historyDate.
				START_DATE = "";
				END_DATE = "";
			}
			break;

		case "getRolePermissions":
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			soapReq.addProperty("loginMethod", "mobile");
			break;
		case "getGarminMsg":
		case "getGarminJobs":
			// Integer.parseInt throws NumberFormatException when the selected id is not numeric,
			// and nothing here catches it.
			soapReq.addProperty("insightID", Integer.parseInt(Global.GLOBAL_SELECTED_ITEM.getID()));
			break;
		case "getLatestDriverStatus":
			soapReq.addProperty("idString", Integer.parseInt(Global.GLOBAL_SELECTED_ITEM.getID()));
			break;
		case "SendGarmJob":
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			GarminJob garmJob = Global.garmJob;
			soapReq.addProperty("insightID", garmJob.insightID);
			soapReq.addProperty("jobName", garmJob.jobName);
			soapReq.addProperty("jobNotes", garmJob.jobNotes);
			soapReq.addProperty("jobAddress", garmJob.jobAddress);
			soapReq.addProperty("jobLat", garmJob.jobLat);
			soapReq.addProperty("jobLon", garmJob.jobLon);
			break;
		case "SendRemoteCommand":
			int vehicleId = Integer.parseInt(Global.GLOBAL_SELECTED_ITEM.getID());
			soapReq.addProperty("RemoteCommand", Global.commandName);
			soapReq.addProperty("vehicleID", vehicleId);
			break;
		case "submitDispatch":
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			String dispatch_info = "";
			// The dispatch string joins fields with "|" without escaping. A job becomes
			// "W|name|lat|lon|address|notes" and a message becomes "TEXT|from|body|response".
			if (submitJobMsgType) {
				GarminJob garmJobData = Global.garmJob;
				dispatch_info = "W" + "|" + garmJobData.jobName + "|"
						+ garmJobData.jobLat + "|" + garmJobData.jobLon + "|"
						+ garmJobData.jobAddress + "|" + garmJobData.jobNotes;
			} else {
				GarminMsg garmMsg = Global.garmMessage;
				dispatch_info = "TEXT" + "|" + garmMsg.msgFrom + "|"
						+ garmMsg.body + "|" + garmMsg.myResponse;
			}
			soapReq.addProperty("objectType", objectTypeParams);
			soapReq.addProperty("objectIdentifier", objectIdentifierParams);
			soapReq.addProperty("dispatch_info", dispatch_info);
			break;
		case "getGroupsAvailable":
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("custID", Global.userInfo.getCustomerID());
			break;
		case "sendFeedback":
			soapReq.addProperty("feedbackStr", extraParams);
			break;

		case "getBusRoutes":
			soapReq.addProperty("custID", Global.userInfo.getCustomerID());
			break;
		case "saveBusRoute":
			soapReq.addProperty("custID", Global.userInfo.getCustomerID());
			// extraParams is expected as "routeId|busString", for example "12|A,B", which sends
			// routeID 12 and busString "A,B". For "12|", split drops the trailing empty field, so
			// the endsWith check keeps busString as "". When extraParams is empty, only custID is
			// sent.
			if(!extraParams.equals("")){
				long route_id=Long.parseLong((extraParams.split("[\\|]"))[0]) ;
				String data = "";
				if (!extraParams.endsWith("|"))
					data = (extraParams.split("[\\|]"))[1];
				soapReq.addProperty("routeID", route_id);
				soapReq.addProperty("busString", data);
			}
			break;

		case "submitMaintenance":
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			soapReq.addProperty("insightID", Global.GLOBAL_SELECTED_ITEM.getID());
			soapReq.addProperty("maintenance_info", extraParams);
			break;
		case "getUpsellLinks":
		case "getUserInfo":
		case "getAvailableObjects":
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("password", Global.userInfo.getPassword());
			break;

		case "getGenericMethod":

			soapReq.addProperty("input", extraParams);
			soapReq.addProperty("compressData",false);
			break;
		case "setGenericMethod":

			soapReq.addProperty("input", extraParams);
			break;
		case "submitUserAnalytic":
			soapReq.addProperty("custID", Global.userInfo.getCustomerID());
			// extraParams must hold at least seven "|"-separated fields, in the order
			// platform|version|category|subCategory|detailType|detail1|detail2. Fewer fields throw
			// ArrayIndexOutOfBoundsException. The string is split again for each property.
			soapReq.addProperty("platform", extraParams.split("[\\|]")[0]);
			soapReq.addProperty("version", extraParams.split("[\\|]")[1]);
			soapReq.addProperty("category", extraParams.split("[\\|]")[2]);
			soapReq.addProperty("subCategory", extraParams.split("[\\|]")[3]);
			soapReq.addProperty("detailType", extraParams.split("[\\|]")[4]);
			soapReq.addProperty("detail1", extraParams.split("[\\|]")[5]);
			soapReq.addProperty("detail2", extraParams.split("[\\|]")[6]);
			break;
		case "registerMobileDevice":
			soapReq.addProperty("customerID", Global.userInfo.getCustomerID());
			soapReq.addProperty("username", Global.userInfo.getUsername());
			// The platform is reported as "Android " followed by the OS release string, and the
			// device type as the model name.
			soapReq.addProperty("platform", "Android "	+ android.os.Build.VERSION.RELEASE);
			soapReq.addProperty("deviceType", android.os.Build.MODEL);
			soapReq.addProperty("registrationID", Global.registrationID);
			soapReq.addProperty("extra_data", "");
			break;
		case "unregisterMobileDevice":
			soapReq.addProperty("customerID", Global.userInfo.getCustomerID());
			soapReq.addProperty("username", Global.userInfo.getUsername());
			soapReq.addProperty("registrationID", Global.registrationID);
			break;

		}

		// Copy of the request with the password value blanked out
		SoapObject modSoapReqObj = new SoapObject();
		try
		{
			while (loopCounter < soapReq.getPropertyCount()) {
				PropertyInfo info = new PropertyInfo();
	
				PropertyInfo propertyInfo = soapReq.getPropertyInfo(loopCounter);
	
				if (propertyInfo.name.equalsIgnoreCase("password")) {
					info.setValue("");
					info.setName(propertyInfo.name);
				} else {
					info.setName(propertyInfo.name);
					info.setValue(propertyInfo.getValue());
				}
	
				modSoapReqObj.addProperty(info);
	
				loopCounter++;

			}
		} catch(Exception e) { 
			e.printStackTrace(); 
		}

		// The envelope wraps soapReq, the request built by the switch above.
		SoapSerializationEnvelope env = GetEnvelope(soapReq);

		// Lets response elements named VehicleHistory deserialize into that class. The two
		// marshals handle double and xsd:dateTime values.
		env.addMapping(NAMESPACE, "VehicleHistory",VehicleHistory.class);

		MarshalDouble md = new MarshalDouble();
		md.register(env);

		MarshalDate mdate = new MarshalDate();
		mdate.register(env);

		return MakeCall(URL_WS, env, methodNameSoap);

	}

	public static SoapObject GetSoapObject(String method) {
		return new SoapObject(NAMESPACE, method);
	}

	public static SoapSerializationEnvelope GetEnvelope(SoapObject soapReq) {
		SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// dotNet makes ksoap2 write parameters in the form ASP.NET services expect, qualified with
		// the request namespace.
		env.dotNet = true;

		env.setOutputSoapObject(soapReq);

		return env;

	}

	/**
	 * Blocks until the call finishes or 90000 ms pass. getResponse returns the first body value.
	 * If that value is not a SoapObject, the resulting ClassCastException is caught and the whole
	 * body is returned instead. Any other exception, including a SOAP fault or a network error, is
	 * printed and yields null, so callers must handle a null result.
	 */
	public static SoapObject MakeCall(String Url,SoapSerializationEnvelope env, String method) {

		HttpTransportSE ht = new HttpTransportSE(Url, 90000);
		
		SoapObject response = null;

		try {
			// Each request begins with an XML 1.0 declaration that states UTF-8 encoding.
			ht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// The SOAPAction header is the namespace, a slash and the wire method name.
			ht.call(NAMESPACE + "/" + method, env);
			response = (SoapObject) env.getResponse();

		} catch (ClassCastException cce){
			response = (SoapObject)env.bodyIn;
		} catch (Exception e) {
			System.out.print("Method:"+method);
			e.printStackTrace();
		}

		return response;
	}

}
