/*
 * Captures the device's logcat output on a background thread and routes each nonempty line by
 * mode. In realtime mode a line is wrapped in a JSON array of game code, platform tag, user key
 * and the line, then sent as a UDP datagram to a host and port. In file mode lines are appended
 * through a buffered writer to a console file named for the report time. The constructor settles
 * the mode, falling back to DISABLE when setup fails, and turns logging on; run then reads logcat
 * until its stream ends, and close flushes the file writer.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONArray;

final class ConsoleLogTracker extends Thread {
    
    private static final int BUFFER_SIZE = ReportFiles.getBufferSize();
    
    ConsoleLogTracker(ConsoleLogMode mode, String socket)
    {
        if (mode == ConsoleLogMode.REALTIME)
        {
            try
            {
                String elems[] = socket.split(":");
                if (elems == null || 2 != elems.length)
                    throw new IOException();

                host = elems[0];
                port = Integer.parseInt(elems[1]);
                this.mode = mode;
            }
            catch (IOException e)
            {
                this.mode = ConsoleLogMode.DISABLE;
            }
        }
        else if (mode == ConsoleLogMode.FILE)
        {
            try
            {
                // The name comes from the report time, and the writer opens in append mode, so a
                // reopened tracker for the same report keeps earlier lines.
                String fileName = "/nmscrash/console_current/" + ReportInfoHolder.reportInfo.getReportTime() + ".console";
                file = new File(ReportInfoHolder.reportInfo.getContext().getFilesDir(), fileName);
                fw = new FileWriter(file, true);
                bw = new BufferedWriter(fw, BUFFER_SIZE);
                this.mode = mode;
            }
            catch (IOException e)
            {
                this.mode = ConsoleLogMode.DISABLE;
            }
        }
        else
        {
            this.mode = ConsoleLogMode.DISABLE;
        }
        
        // Logging is switched on only when a mode survived setup, so a disabled tracker changes
        // nothing.
        if (this.mode != ConsoleLogMode.DISABLE)
        {
            Logger.enable(true);

            Throwable throwable = null;
            try 
            {
                // Looks up a static setUseLog(boolean) by reflection and calls it with true; any
                // failure in lookup or call only logs one error, and construction still succeeds.
                Class clazz = Class.forName("com.zalvovan.Configuration");
                Method method = clazz.getDeclaredMethod("setUseLog", Boolean.TYPE);
                if (method != null)
                {
                    method.setAccessible(true);
                    method.invoke(clazz, true);
                }
            }
            catch (ClassNotFoundException e)
            {
                throwable = e;
            }
            catch (NoSuchMethodException e)
            {
                throwable = e;
            }
            catch (IllegalAccessException e)
            {
                throwable = e;
            }
            catch (IllegalArgumentException e)
            {
                throwable = e;
            }
            catch (InvocationTargetException e)
            {
                throwable = e;
            }
            
            if (throwable != null)
            {
                Logger.error("ZalvovanS Log Enable Failed");
            }
        }
    }
    
    @Override
    public final void run()
    {
        setName("|Console-Tracker|");

        if (mode == ConsoleLogMode.DISABLE)
            return;
        
        try
        {
            // Merging stderr into stdout lets one reader see all of logcat's output; "-v time"
            // prefixes each line with a timestamp.
            Process process = new ProcessBuilder(new String[] { "logcat", "-v", "time" }).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), BUFFER_SIZE);
            while (true)
            {
                // A null line means the logcat stream has ended, which ends the loop and the
                // thread.
                String line = reader.readLine();
                if (line == null)
                    break;
                
                if (mode == ConsoleLogMode.REALTIME)
                {
                    if (!TextUtils.isEmpty(line))
                    {
                        DatagramSocket socket = null;
                        try
                        {
                            // Each line gets its own socket, closed in finally even when sending
                            // fails.
                            socket = new DatagramSocket();

                            JSONArray array = new JSONArray();
                            array.put(ReportInfoHolder.reportInfo.getGameCode());
                            array.put("android");
                            array.put(ReportInfoHolder.reportInfo.getUserKey());
                            array.put(line);
                            byte[] bytes = ReportFiles.toBytes(array.toString());

                            // The host name is resolved again for every line sent.
                            InetAddress address = InetAddress.getByName(host);
                            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);
                            socket.send(packet);
                        }
                        catch (IOException e)
                        {
                            // the line is dropped and tracking continues
                        }
                        finally
                        {
                            if (socket != null)
                                socket.close();
                        }
                    }
                }
                else if (mode == ConsoleLogMode.FILE)
                {
                    if (!TextUtils.isEmpty(line))
                    {
                        try
                        {
                            // Lines collect in a buffer of BUFFER_SIZE and reach the file only
                            // when it fills or close flushes it.
                            bw.write(line);
                            bw.newLine();
                        }
                        catch (IOException e)
                        {
                            // the line is dropped and tracking continues
                        }
                    }
                }
                else
                {
                    break;
                }
            }
        }
        catch (IOException e0)
        {
            // Failure to start logcat or to read from it ends the thread without reporting.
            return;
        }
    }
    
    /**
     * Only file mode creates the writer, so this is meant for a tracker in FILE mode.
     */
    public final void close()
    {
        try
        {
            bw.flush();
            bw.close();
        }
        catch (IOException e)
        {
            return;
        }
    }
    
    // getters
    public final ConsoleLogMode getMode()
    {
        return mode;
    }
    
    // fields
    private String host;
    private int port;        
    /**
     * Holds REALTIME or FILE only when that mode was requested and its setup succeeded; otherwise
     * DISABLE.
     */
    private ConsoleLogMode mode;
    private File file;
    private FileWriter fw;
    private BufferedWriter bw;
}
