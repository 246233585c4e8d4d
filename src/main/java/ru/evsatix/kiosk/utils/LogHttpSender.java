/*
 * Buffers timestamped log lines in a static queue and posts them to a remote HTTP endpoint from a
 * background thread. add appends a line and calls flushRemote when the queue is full or when asked
 * to. flushRemote moves the queue into logsToSend, clears the queue, and starts a thread that
 * posts each line as its own request. isSending stops a second flush from starting until that
 * thread finishes, after which the thread flushes again if lines arrived meanwhile.
 */
package ru.evsatix.kiosk.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UnknownFormatConversionException;

public class LogHttpSender {

    private static String TAG = LogHttpSender.class.getSimpleName();
    private static List<String> logsQueue = new ArrayList<>();
    private static List<String> logsToSend  = new ArrayList<>();
    private static final String APPLICATION_LOG_TAG = "YourApp";

    private static final int CAPACITY = 10;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
    private static String formattedLogs;
    private static String deviceId = "";
    private static boolean isSending = false;

    public final static String ReceiverUrl = "http://log-receiver.example";
    public final static String postReceiverUrl = "http://log-receiver.example/write_to_db_php.php";

    public synchronized static void add(final String text, final boolean isNeedToSend){
        final String log = buildLog(text);
        logsQueue.add(log);
        // After appending, size + 1 > 10 holds once the queue has 10 or more lines: the tenth add
        // gives 11 > 10 and flushes, while the ninth gives 10 and does not.
        if(logsQueue.size() + 1 > CAPACITY || isNeedToSend){
            flushRemote();
        }
    }

    private static String collectAndFormatLogs(final List<String> logsLocal){
        String formattedLogs = "";
        for(String log : logsLocal){
            formattedLogs += log + "\n";
        }
        return formattedLogs;
    }

    /**
     * Puts the current time as yyyy-MM-dd HH:mm:ss,SSS followed by " ] " before the text. The
     * shared SimpleDateFormat is reached only through the synchronized add.
     */
    private static String buildLog(final String text){
        return sdf.format(new Date()) + " ] " + text;
    }

    private static boolean hasQueue(){
        return (logsQueue != null && logsQueue.size() > 0);
    }

    public synchronized static void flushRemote(){
        // A flush requested while one is in flight returns at once; the re-flush at the end of the
        // running thread picks up the queued lines.
        if(isSending || !hasQueue()){
            return;
        }
        isSending = true;
        // Copied and cleared under the class lock, so lines added while sending go to the emptied
        // queue, not into the batch being sent.
        logsToSend = new ArrayList<>(logsQueue);
        formattedLogs = "";
        formattedLogs = LogHttpSender.collectAndFormatLogs(logsToSend);
        logsQueue.clear();
        Log.d(TAG, "--prepare to send log");
        Runnable r = new Runnable() {
            public void run() {
                if(logsToSend != null && logsToSend.size() > 0) {
                    try {
                        for (String s:logsToSend) {
                            sendText(s);
                        }
                    } finally {
                        if(logsToSend != null){
                            logsToSend.clear();
                        }
                        // Reset in finally so that a failing batch does not block every later
                        // flush.
                        isSending = false;
                        if(hasQueue()){
                            flushRemote();
                        }
                    }
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Sends one line as a form-encoded POST with fields tag (this class's simple name) and
     * stacktrace (the line prefixed with "] "). Any exception is logged and swallowed, so a failed
     * line is dropped and not requeued.
     */
    private static void sendText(final String message){
        if (message == null || message.isEmpty()){
            return;
        }
        HttpURLConnection connection = null;
        try {
            //1. Create connection
            URL url = new URL(postReceiverUrl);
            connection = (HttpURLConnection) url.openConnection();
            Log.d(TAG, "connection opened");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            Log.d(TAG, "connection setuped");
            connection.connect();

            Log.d(TAG, "connection connected");

            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");
            String tag = TAG;
            String stacktrace = "] "+message;
            String send = "tag="+URLEncoder.encode(tag, "UTF-8")
                    +"&stacktrace="+URLEncoder.encode(stacktrace, "UTF-8");
            wr.write(send);
            wr.close();
            Log.d(TAG, "----- send log ="+message);
            // getInputStream waits for the server's response, whose lines are only written to the
            // log.
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                Log.v("TAG", "Response: " + line);
            }
            rd.close();
            Log.d(TAG, "FINISH send log");
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "IOException error send log ="+e.getMessage());
        }
        catch (UnknownFormatConversionException e) {
            e.printStackTrace();
            Log.e(TAG, "UnknownFormatConversionException error send log ="+e.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception error send log ="+e.getMessage());
        }
        finally {
            if(connection != null) {
                try {
                    connection.disconnect();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
