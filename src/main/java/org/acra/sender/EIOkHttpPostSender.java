/*
 * Sends each crash report as a form-encoded POST through the given OkHttp client to a fixed URL,
 * with a user agent naming the OS release and device model. Every report field is added under its
 * enum name, and selected keys found in the custom-data text are parsed out and added as extra
 * parameters. A network failure or a non-success status becomes a ReportSenderException.
 */
package org.acra.sender;

import android.os.Build;

import com.ei.utils.Log;
import com.ei.webservice.WebService;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;

public class EIOkHttpPostSender implements ReportSender {

  private final OkHttpClient client;
  private final String       url;

  /**
   * Keys looked up in the custom-data text; each one that matches becomes its own form parameter.
   */
  private static final String[] LOGCRASH_FIELD = {"LEVEL", "DESCRIPTION", "MANUFACTURER", "OS", "APP_NAME"};

  public EIOkHttpPostSender(String url, OkHttpClient client) {
    this.client = client;
    this.url = url;
  }

  @Override
  public void send(CrashReportData errorContent) throws ReportSenderException {
    Log.e("EIOkHttpPostSender->send()");
    final Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    // Add user agent header
    requestBuilder.addHeader("User-Agent", "AndroidVersion:" + Build.VERSION.RELEASE + ";Model:" + Build.MODEL);

    FormBody.Builder formEncodingBuilder = new FormBody.Builder();
    for (Map.Entry<ReportField, String> entry : errorContent.entrySet()) {
      formEncodingBuilder.add(entry.getKey().name(), entry.getValue());
    }

    // LogCrash value
    String customFieldsString = errorContent.getProperty(ReportField.CUSTOM_DATA);
    for (String key : LOGCRASH_FIELD) {
      if (customFieldsString.contains(key)) {
        // Matches the key with optional -_ and _- markers and an equals sign with at most one
        // whitespace on each side, then captures greedily up to the last _- on that line. Example:
        // -_LEVEL_- = -_ERROR_- yields ERROR.
        Pattern p = Pattern.compile("(?:-_)?" + key + "(?:_-)?\\s?=\\s?(?:-_)?(.*)(?:_-)+?");
        Matcher m = p.matcher(customFieldsString);
        if (m.find()) {
          formEncodingBuilder.add(key, m.group(1));
        }
      }
    }
    requestBuilder.method(WebService.HTTP_METHOD.POST.name(), formEncodingBuilder.build());

    final Call call = client.newCall(requestBuilder.build());
    Response response;
    try {
      response = call.execute();
    } catch (IOException e) {
      Log.e(e);
      throw new ReportSenderException(e.getMessage(), e);
    }
    // The response body is not read here, so it is closed at once; any non-2xx status fails the send.
    response.close();
    if (!response.isSuccessful()) {
      Log.e("unexpected return code while sending ACRA report.");
      throw new ReportSenderException("unexpected return code while sending ACRA report.", null);
    }
  }

}
