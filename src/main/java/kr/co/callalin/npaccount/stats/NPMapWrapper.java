/*
 * Wraps the NxSignal analytics SDK behind static methods controlled by one enable flag. initialize
 * reads manifest metadata on the UI thread, builds NxSignalOptions and starts NxSignal. It stops
 * when the flag is off or when neither the identifier set with an API key and bundled config nor
 * the set with service and game ids can be resolved. Every other method except
 * getJsonClientMetadata checks isDisabled first. They return quietly, or return an empty value,
 * until initialize has run and left the flag true. The reporting methods check their required
 * arguments, convert JSON to maps, and log exceptions instead of throwing them.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.callalin.platform.store.billing.Logger;
import com.callalin.core.util.NXStringUtil;

import org.json.JSONObject;

public class NPMapWrapper {
	private static final String TAG = NPMapWrapper.class.getName();

	private static final String ENVIRONMENT_DEV	= "dev";
	private static final String ENVIRONMENT_STAGE	= "stage";
	private static final String ENVIRONMENT_PROD	= "prod";

	/**
	 * Starts false and is only assigned inside the UI-thread runnable, so calls made before that
	 * runnable runs are ignored.
	 */
	private static boolean enable = false;

	public static void initialize(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the manifest has no metaData bundle, the next line throws before enable
					// is assigned; the outer catch logs it and the flag stays false.
					ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
					// AndroidManifest.xml 에 설정 가능한 항목
					enable = appInfo.metaData.getBoolean("com.callalin.platform.MapEnable", true);

					// A MapEnable value of false stops setup here; when the key is absent the
					// default is true.
					if (isDisabled() == true) {
						return;
					}

					NxSignalOptions options = new NxSignalOptions();

					// service id
					String service_id = null;
					String serviceKey = appInfo.metaData.getString("com.callalin.platform.ServiceKey");
					if (NXStringUtil.isNotNull(serviceKey) == true) {
						// The service key is split on literal dots; for example "a.b.c" gives a
						// service id of "a" here and a game id of "c" further down.
						String[] keyList = serviceKey.split("\\.");
						if (keyList.length > 0) {
							service_id = keyList[0];
						}
					}

					// Fallback: for example an NPAServiceID of "NPA_123" becomes "123"; if that
					// entry is missing, replace throws and the inner catch leaves service_id null.
					if (NXStringUtil.isNull(service_id) == true) {
						try {
							String serviceId = appInfo.metaData.getString("NPAServiceID");
							service_id = serviceId.replace("NPA_", "");
						} catch (Exception e) {
							e.printStackTrace();
							printMapLog("In loggingStart , exception: " + e.toString());
						}
					}

					// game id
					String game_id = null;
					if (NXStringUtil.isNotNull(serviceKey) == true) {
						String[] keyList = serviceKey.split("\\.");
						if (keyList.length > 2) {
							game_id = keyList[2];
						}
					}

					// apikey
					String apikey = appInfo.metaData.getString("NPAccountMapApiKey");
					String config = null;
					try {
						// A missing or unreadable asset leaves config null, which rules out the
						// API-key branch below.
						InputStream is = activity.getAssets().open("toy/map/map-api-config.json");
						config = NXStringUtil.fileToString(is);
					} catch (Exception e) {
						e.printStackTrace();
						printMapLog("In loggingStart , exception: " + e.toString());
					}

					// The API-key path needs service id, key and config together; otherwise the
					// service and game ids are used; with neither set complete, enable is turned
					// off and start is skipped.
					if (service_id != null && apikey != null && config != null) {
						options.setService_id(service_id);
						options.setConfig(config);
					} else if (service_id != null && game_id != null) {
						options.setService_id(service_id);
						options.setGame_id(game_id);
					} else {
						enable = false;
					}

					// environment 설정하기
					// prod: 상용, 라이브 기획서
					// stage: 테스트, 스테이징 서버
					// dev: 개발서버
					String environment = appInfo.metaData.getString("com.callalin.platform.MapEnvironment", "");
					if (environment.equals("prod")) {
						options.setEnvironment(ENVIRONMENT_PROD); // 상용, 라이브 기획서
					} else if (environment.equals("stage")) {
						options.setEnvironment(ENVIRONMENT_STAGE); // 테스트, 스테이징 서버
					} else if (environment.equals("dev")) {
						options.setEnvironment(ENVIRONMENT_DEV); // 개발서버
					} else {
						// Any unrecognised or absent environment value falls back to prod.
						options.setEnvironment(ENVIRONMENT_PROD);
					}

					// Set Log Level and Logger
					String logLevel = appInfo.metaData.getString("com.callalin.platform.MapLogLevel");

					// Console logging is switched on only when a log level is declared in the
					// manifest.
					if (NXStringUtil.isNotNull(logLevel) == true) {
						options.setLogLevel(logLevel);
						options.setOutputLoggingToConsole(true);
					} else {
						options.setOutputLoggingToConsole(false);
					}

					options.setAutoTrackLaunchEvents(true);

					// Tested again because the identifier check above may have cleared the flag
					// after the earlier check passed.
					if (enable == true) {
						NxSignal.start(activity, apikey, options);
						// Reports the activity as resumed, which is needed because it is already
						// in the foreground when the SDK starts.
						NxActivityManager.getInstance().onResumeUpdate(activity);
					}

				} catch (Exception e) {
					e.printStackTrace();
					printMapLog("In loggingStart , exception: " + e.toString());
				}

			}
		});
	}

	public static void reportCustomEvent(String eventType, final JSONObject jsonFields) {
		if (isDisabled() == true) {
			return;
		}

		try {
			printMapLog("reportCustomEvent , eventType: " + eventType + " / jsonFields: " + jsonFields);

			// The event type is required; a missing one is logged and the event is dropped.
			if (NXStringUtil.isNull(eventType) == true) {
				printMapLog("reportCustomEvent , [MAP] Event type can not be nil. check parameter with MAP");
				return;
			}

			JSONObject nnJsonFields = jsonFields;

			// A null field object is replaced by an empty one, so the event is still sent with no
			// fields.
			if (jsonFields == null) {
				nnJsonFields = new JSONObject();
			}

			printMapLog("reportCustomEvent , jsonFields: " + nnJsonFields);
			Map<String, Object> fields = NxUtils.convertJSONObjectToMap(nnJsonFields);
			printMapLog("reportCustomEvent , fields:" + fields);
			// The null third argument is passed through to NxSignal as given.
			NxSignal.reportCustomEvent(eventType, fields, null);

		} catch (Exception e) {
			printMapLog("In reportCustomEvent exception: " + e.toString());
		}
	}

	/**
	 * A step of the SDK's own screens (showBanner, clickBanner), reported as a custom event whose
	 * fields are params.
	 */
	public static void action(String action, Map<String, String> params) {
		reportCustomEvent(action, new JSONObject(params));
	}

	public static void setOptions(boolean consoleLoggingEnabled, String logLevel) {
		if (isDisabled() == true) {
			return;
		}

		if (NXStringUtil.isNull(logLevel) == true) {
			printMapLog("setOption , [MAP] Log level can not be nil. check parameter with MAP");
		} else {

			printMapLog("setOption , consoleLoggingEnabled: " + consoleLoggingEnabled + " / logLevel: " + logLevel);

			NxSignalOptions options = new NxSignalOptions();
			options.setOutputLoggingToConsole(consoleLoggingEnabled);
			options.setLogLevel(logLevel);

			NxSignal.setOptions(options);
		}
	}

	/**
	 * Reports a purchase as the custom event "purchase_f", with the six required strings under
	 * fixed keys.
	 */
	public static void reportRevenueEvent(
	        String productId,
	        String displayedPrice,
	        String priceLocale,
	        String receiptId,
	        String storeId,
	        String paymentType,
	        final JSONObject jsonFields) {

		if (isDisabled() == true) {
			return;
		}

		// If any of the six strings fails NXStringUtil.isNull, nothing is sent and only a log line
		// is written.
		if (NXStringUtil.isNull(productId) == true || NXStringUtil.isNull(displayedPrice) == true || NXStringUtil.isNull(priceLocale) == true
		        || NXStringUtil.isNull(receiptId) == true || NXStringUtil.isNull(storeId) == true || NXStringUtil.isNull(paymentType) == true) {
			printMapLog("reportRevenueEvent , [MAP] Product id, price, localized price, receipt id, store id, payment type can not be nil. check parameter with MAP");

		} else {

			try {
				Map<String, Object> fields = new HashMap<String, Object>();
				fields.put("iap_sku", productId);
				fields.put("displayed_price", displayedPrice);
				fields.put("price_locale", priceLocale);
				fields.put("receipt_id", receiptId);
				fields.put("store_id", storeId);
				fields.put("payment_type", paymentType);

				if (jsonFields != null) {
					Map<String, Object> additionalFields = NxUtils.convertJSONObjectToMap(jsonFields);
					printMapLog("reportRevenueEvent , additionalFieldMap: " + additionalFields);
					// Extra fields are merged after the fixed ones, so a jsonFields key such as
					// "store_id" replaces the storeId argument.
					fields.putAll(additionalFields);
				}

				NxSignal.reportCustomEvent("purchase_f", fields, null);
			} catch (Exception e) {
				printMapLog("In reportRevenueEvent , exception: " + e.toString());
			}
		}
	}

	public static void setFieldDefaultValues(JSONObject fieldDefaultValues) {
		if (isDisabled() == true) {
			return;
		}

		try {
			// Converts the JSON object to a map and installs it as the default field values
			// through NxSignal.setGlobalDefaultValues; a conversion or SDK exception is only
			// logged.
			Map<String, Object> fields = NxUtils.convertJSONObjectToMap(fieldDefaultValues);
			printMapLog("setFieldDefaultValues , fields: " + fields);
			NxSignal.setGlobalDefaultValues(fields);
		} catch (Exception e) {
			printMapLog("In setFieldDefaultValues , exception: " + e.toString());
		}
	}

	/**
	 * Never returns null: the result is an empty object when the wrapper is disabled, when the SDK
	 * returns null, or when an exception occurs.
	 */
	public static JSONObject getFieldDefaultValues() {
		if (isDisabled() == true) {
			return new JSONObject();
		}

		JSONObject fieldDefaultValues = null;

		boolean isRetry = false;

		try {
			Map<String, Object> fields = NxSignal.getGlobalDefaultValues();

			//  NPE 방지
			if (fields == null) {
				fieldDefaultValues = new JSONObject();
			} else {
				fieldDefaultValues = new JSONObject(fields);
			}
		} catch (Exception e) {
			printMapLog("In getFieldDefaultValues , exception: " + e.toString());
			// isRetry is never changed from false, so the catch branch always yields an empty
			// object.
			if (isRetry == false) {
				fieldDefaultValues = new JSONObject();
			}
		}

		return fieldDefaultValues;
	}

	/**
	 * Returns an empty string when disabled, otherwise the UUID held by NxSDKGeneratedValues.
	 */
	public static String getNexonDeviceId() {
		if (isDisabled() == true) {
			return "";
		}

		return NxSDKGeneratedValues.getInstance().getUUID();
	}

	public static void setNpsn(String npsn) {
		if (isDisabled() == true) {
			return;
		}

		printMapLog("setNpsn , npsn: " + npsn);

		// A missing value is logged and not passed to the SDK, so any value set earlier stays in
		// place.
		if (NXStringUtil.isNull(npsn) == true) {
			printMapLog("setNpsn , [MAP] NPSN can not be nil. check parameter with MAP");
		} else {
			NxSignal.setNPSN(npsn);
		}
	}

	public static String getJsonClientMetadata() {
		// Calls NxSignal directly without the enable check; base64JSONClientMetadata is the
		// variant that applies it.
		return NxSignal.getJsonClientMetadata();
	}

	public static String base64JSONClientMetadata() {
		if (isDisabled() == true) {
			return "";
		}

		String jsonClientMetadata = getJsonClientMetadata();
		// When NXStringUtil.isNull reports the metadata as null, "{}" is encoded in its place, so
		// a caller that is enabled always gets an encoded JSON object.
		if (NXStringUtil.isNull(jsonClientMetadata) == true) {
			jsonClientMetadata = "{}";
		}
		return NXStringUtil.stringToBase64String(jsonClientMetadata);
	}

	/**
	 * Writes a log line on every call that finds the wrapper disabled, so each ignored API call
	 * leaves a trace in the log.
	 */
	private static boolean isDisabled() {
		boolean isDisabled = (enable == false);
		if (isDisabled == true) {
			printMapLog("Not used map sdk");
		}
		return isDisabled;
	}

	private static void printMapLog(String message) {
		Logger.d(TAG, message);
	}

}
