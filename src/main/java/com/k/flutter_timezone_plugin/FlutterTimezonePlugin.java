/*
 * Answers Flutter method-channel calls on the channel "flutter_timezone_plugin" with time-zone
 * arithmetic. It formats an epoch time in a zone, shifts or offsets a time between a zone and the
 * device zone, parses a local date-time string in a zone, and reports daylight-saving use and the
 * device zone ID. Each zone-aware branch falls back to the device default zone when zoneId is null
 * or not in TimeZone.getAvailableIDs(). Incoming times pass through checkTime, which turns seconds
 * or milliseconds given as text into milliseconds.
 */
package com.k.flutter_timezone_plugin;

import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FlutterTimezonePlugin implements MethodChannel.MethodCallHandler {
  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // Registration creates one handler for the channel; the handler has no fields, so calls share
    // no state.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_timezone_plugin");
    channel.setMethodCallHandler(new FlutterTimezonePlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if ("formatString".equals(call.method)) {
      String utcTime=call.argument("utcTime").toString();
      String formatPattern=call.argument("formatPattern");
      String zoneId = call.argument("zoneId");
      String date=null;
      try{
        SimpleDateFormat formatter = new SimpleDateFormat(formatPattern, Locale.getDefault());
        // Unknown IDs are filtered out because TimeZone.getTimeZone maps them silently to GMT;
        // without a match the formatter keeps the device zone.
        if (zoneId != null && Arrays.asList(TimeZone.getAvailableIDs()).contains(zoneId)){
          TimeZone timeZone=TimeZone.getTimeZone(zoneId);
          formatter.setTimeZone(timeZone);
        }
        // A utcTime that checkTime cannot parse becomes 0, so it formats as the epoch instead of
        // throwing.
        date=formatter.format(new Date(checkTime(utcTime)));

      }catch (Exception e){
        e.printStackTrace();
      }finally {
        // If the zone-aware attempt failed, it formats again in the device zone; the reply is sent
        // from finally, as an error when the pattern itself fails.
        if(date==null){
          try {
            date=new SimpleDateFormat(formatPattern, Locale.getDefault()).format(new Date(checkTime(utcTime)));
          } catch (RuntimeException e) {
            result.error("-1", e.toString(), null);
            return;
          }
        }
        result.success(date);
      }
    }else if ("millionSecondWithZone".equals(call.method)) {
      String utcTime=call.argument("utcTime").toString();
      String zoneId = call.argument("zoneId");
      TimeZone timeZone=TimeZone.getDefault();
      if (zoneId != null && Arrays.asList(TimeZone.getAvailableIDs()).contains(zoneId)){
        timeZone=TimeZone.getTimeZone(zoneId);
      }
      long timeMil= checkTime(utcTime);
      // Adds the gap between the zone's offset and the device's offset at that instant, so
      // formatting the result in the device zone shows the zone's wall clock: a UTC+8 zone on a
      // UTC+1 device gives 7 h, so 25200000 ms is added.
      long offset=timeZone.getOffset(timeMil)-TimeZone.getDefault().getOffset(timeMil);
      result.success(timeMil+offset);
    }else if ("offsetOfZone".equals(call.method)) {
      String utcTime=call.argument("utcTime").toString();
      String zoneId = call.argument("zoneId");
      TimeZone timeZone=TimeZone.getDefault();
      if (zoneId != null && Arrays.asList(TimeZone.getAvailableIDs()).contains(zoneId)){
        timeZone=TimeZone.getTimeZone(zoneId);
      }
      long timeMil= checkTime(utcTime);
      long offset=timeZone.getOffset(timeMil)-TimeZone.getDefault().getOffset(timeMil);
      // The same offset gap in milliseconds; it is 0 whenever the zone falls back to the device
      // zone.
      result.success(offset);
    }else if ("parseMillByZone".equals(call.method)) {
      String time=call.argument("time").toString();
      String zoneId = call.argument("zoneId");
      TimeZone timeZone=TimeZone.getDefault();
      if (zoneId != null && Arrays.asList(TimeZone.getAvailableIDs()).contains(zoneId)){
        timeZone=TimeZone.getTimeZone(zoneId);
      }
      // The text is read as wall-clock time in the chosen zone, so "2020-01-01 00:00:00" in a
      // UTC+8 zone yields the instant eight hours before UTC midnight.
      SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
      sdf.setTimeZone(timeZone);
      long mil=0;
      try {
        mil= sdf.parse(time).getTime();
      } catch (ParseException e) {
        e.printStackTrace();
      }
      // Text that does not match the pattern leaves mil at 0, which is still sent as a success.
      result.success(mil);
    }else if ("useDaylightTime".equals(call.method)) {
      String zoneId = call.argument("zoneId");
      TimeZone timeZone=TimeZone.getDefault();
      if (zoneId != null && Arrays.asList(TimeZone.getAvailableIDs()).contains(zoneId)){
        timeZone=TimeZone.getTimeZone(zoneId);
      }
      // Sent as 1 or 0 rather than a boolean.
      result.success(timeZone.useDaylightTime()?1:0);
    }else if ("getDefaultTimezone".equals(call.method)) {
      String zoneName=TimeZone.getDefault().getID();
      // The whole ID, so "UTC" and "America/Argentina/Buenos_Aires" come back as they are.
      result.success(zoneName);
    } else {
      result.notImplemented();
    }
  }

  /**
   * Turns a numeric string into epoch milliseconds; a non-numeric string yields 0 and no error
   * reaches the caller.
   */
  private long  checkTime(String time){
    long timeMil=0;
    try{
      StringBuilder timeBuilder = new StringBuilder(time);
      // Up to 10 digits are seconds (until the year 2286) and get three zeros, so they become
      // milliseconds: "1600000000" becomes 1600000000000. Longer values are milliseconds already.
      if(time.length()<=10){
        for (int i=0 ;i <3 ;i++) {
          timeBuilder.append(0);
        }
      }
      timeMil=Long.parseLong(timeBuilder.toString());
    }catch (NumberFormatException e){
      e.printStackTrace();
    }
    return timeMil;
  }
}
