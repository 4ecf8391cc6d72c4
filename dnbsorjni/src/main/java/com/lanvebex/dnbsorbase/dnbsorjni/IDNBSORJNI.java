/*
 * Takes an action name from the command line, runs the matching one of four native methods from
 * the DNBSORJNIImpl library, and sends the result to a waiting client over a TCP socket. main
 * reads the session credentials, query fields and the client host and port from the later
 * arguments by position, then writes the reply either as a text line or as a serialized String.
 * When the SOR_WS_ODT environment variable is set, the native calls are skipped and the fixed text
 * "Sample response" is sent instead. The two static attribute arrays are shared state: the setter
 * methods fill them, and the two list queries pass them unchanged to native code.
 */
package com.lanvebex.dnbsorbase.dnbsorjni;

import com.lanvebex.dnbsorwebservices.dnbsorws.E5Attribute;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;

public class IDNBSORJNI {

    /**
     * Attribute names passed to getProductIDList and getJobList, paired by index with attrValue;
     * being static, every instance and main see whatever a setter last stored, or null if no
     * setter has run in this process.
     */
    static String[] attrName ;
    /**
     * Values matching attrName by index; each setter replaces both arrays together, so their
     * lengths stay equal.
     */
    static String[] attrValue ;

    /*getProductIDList implemented using JNI*/
    public native String[] getProductIDList(
            String session_id,
            String session_usr,
            String session_pwd,
            String attrbName[],
            String attrbValue[]);


    /*getJobList implemented using JNI*/
    public native String[] getJobList(
            String session_id,
            String session_usr,
            String session_pwd,
            String productID,
            String productRelease,
            String _view,
            String attrbName[],
            String attrbValue[]);


    /*getReleaseTableStatus implemented using JNI*/
    public native String getReleaseTableStatus(
            String session_id,
            String session_usr,
            String session_pwd,
            String oid,
            String env,
            String otype,
            String _view);

    /*setReleaseTableStatus implemented using JNI*/
    public native String setReleaseTableStatus(
            String session_id,
            String session_usr,
            String session_pwd,
            String oid,
            String env,
            String otype,
            String _view,
            boolean flag);

    static {
        // The library loads once, when the class is initialized; a failure is only printed, so the
        // class still loads and each native method throws UnsatisfiedLinkError when it is first
        // called.
        try {
//loading the native library implementing the methods above
            System.loadLibrary("DNBSORJNIImpl");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();         }     }

    /**
     * env is the argument array, not the process environment: env[0] names the action and the
     * other entries are read by fixed position, so too few arguments throw
     * ArrayIndexOutOfBoundsException, which neither catch below handles.
     */
    public static void main( String[] env ) throws IOException, ConnectException{        
        try
        {
            // Kick Off SOI Job
            if (System.getenv("SOR_WS_ODT") != null && env[0].equals("GenerateSOI"))
            {
                // With SOR_WS_ODT set, GenerateSOI only reports success and starts no process.
                System.out.println("ODT SUCCESS FOR GenerateSOI");
            }
            else if (env[0].equals("GenerateSOI"))
            {
                // The command path comes from the environment, and env[1] is passed to it as its
                // single argument.
                String cmdString= System.getenv("SORWS_TESTBATCH_PATH");
                if (cmdString == null)
                {
                    System.out.println("Please set the variable for SORWS_TESTBATCH_PATH ");
                    return;
                }
                String cmd[] = {cmdString, env[1]};
                // exec starts the process and returns without waiting for it or reading its
                // output, so main goes on at once.
                Runtime.getRuntime().exec(cmd);
            }
        
            // Obtain product IDs from SOR
            if (env[0].equals("GetProductIDList"))
            {
                String session_id  = env[1];
                String session_usr = env[2];
                String session_pwd = env[3];
                
                int clientPort = 0;
                String clientHost = env[4];
                // A non-numeric port throws NumberFormatException, which is not caught here, so
                // main ends with that exception.
                clientPort = Integer.parseInt(env[5]);
                
                String output = "";
                if (System.getenv("SOR_WS_ODT") == null)
                {
                    String[] list = null;
                    IDNBSORJNI b = new IDNBSORJNI();
                    // The static attribute arrays are passed as they stand, so what the native
                    // call receives depends on a setter having run earlier in this process.
                    list = b.getProductIDList(session_id, session_usr, session_pwd, attrName, attrValue);
                        if(list != null && list.length > 0)
                        {
                            // Joins entries with commas and no trailing separator, e.g.
                            // {"A","B","C"} gives "A,B,C"; a null or empty result leaves output as
                            // the empty string, which is still sent.
                            for(int i=0; i<list.length; i++){
                                System.out.println("JOB :" + list[i]);
                                if ( i == 0)
                                    output = list[i];
                                else
                                    output = output + "," + list[i];
                            }
                        }
                        else
                        {
                            System.out.println("OUTPUT is null");
                        }
                    }

                    else
                    {
                       output = "Sample response";
                    }
                    System.out.println(clientHost+" / " + clientPort);
                    // Opens a new connection to the client listening at clientHost:clientPort; a
                    // refused connection raises ConnectException, handled at the end of main.
                    Socket socket = new Socket(clientHost, clientPort);
                    // Autoflush makes println push the line out before the socket is closed.
                    PrintWriter outputServer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
                    outputServer.println(output);
                    socket.close();
                }  
            
            //Get all jobs with the given user selection criteria
            if(env[0].equals("GetJobList"))
            {
               String session_id  = env[1];
                String session_usr = env[2];
                String session_pwd = env[3];
                String productId   = env[4];
                String productRel  = env[5];
                String user_selection_criteria = env[6];
                int clientPort = 0;
                String clientHost = env[7];
                clientPort = Integer.parseInt(env[8]);
                // When main is started from the command line its array entries are not null, so
                // the key=output form below is used whenever this argument is present.
                String key = env[9];
                String output = "";
                if (System.getenv("SOR_WS_ODT") == null)
                {
                    String[] list = null;
                    IDNBSORJNI b        = new IDNBSORJNI();
                    list = b.getJobList(session_id, session_usr, session_pwd, productId, productRel, user_selection_criteria, attrName, attrValue);
                    // Unlike GetProductIDList, an empty array is not reported as null here; it
                    // simply sends an empty output.
                    if(list != null)
                        {
                            for(int i=0; i<list.length; i++){
                               System.out.println("JOB :" + list[i]);
                                if ( i == 0)
                                    output = list[i];
                                else
                                    output = output + "," + list[i];
                            }
                        }
                    else
                    {
                    System.out.println("OUTPUT is null");
                    }
                }
                else
                {
                    output = "Sample response";
                }
                System.out.println(clientHost+" / " + clientPort);
                Socket socket = new Socket(clientHost, clientPort);
                PrintWriter outputServer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
                // Reply format is key=output, e.g. key "k1" and jobs {"J1","J2"} give "k1=J1,J2".
                if ( null != key)
                    outputServer.println(key + "=" + output);
                else
                    outputServer.println(output);
                socket.close();
            }
            
            if(env[0].equals("GetReleaseTable"))
            {
               String session_id  = env[1];
                String session_usr = env[2];
                String session_pwd = env[3];
                String productId   = env[4];
                String productRel  = env[5];
                String workitem = env[6];
                String environment = env[7];
                int clientPort = 0;
                String clientHost = env[8];
                clientPort = Integer.parseInt(env[9]);
                String output = "";
                if (System.getenv("SOR_WS_ODT") == null)
                {
                IDNBSORJNI b        = new IDNBSORJNI();
                // Arguments map by position onto oid, env, otype and _view: productId, productRel,
                // workitem, environment.
                output = b.getReleaseTableStatus(session_id, session_usr, session_pwd, productId, productRel, workitem, environment);
                    // A null status is not printed but is still written below, since writeObject
                    // accepts null.
                    if(output != null)
                    {
                        System.out.print(output);
                    }
                }
                else
                {
                    output = "Sample response";
                }
                Socket socket = new Socket(clientHost, clientPort);
                // The reply is a serialized object rather than a text line, so the client must
                // read a String (or null) with an ObjectInputStream.
                ObjectOutputStream  outputServer = new ObjectOutputStream(socket.getOutputStream());
                outputServer.writeObject (output); // Sending the result back to the listening client
                outputServer.flush();
                // Closing the object stream also closes the socket's output stream and with it the
                // socket.
                outputServer.close();
                socket.close();
            }
            
            if(env[0].equals("SetReleaseTable"))
            {
               String session_id  = env[1];
                String session_usr = env[2];
                String session_pwd = env[3];
                String productId   = env[4];
                String productRel  = env[5];
                String workitem = env[6];
                String environment = env[7];
                boolean fullLoad = false;
                // Only "true" in any letter case sets fullLoad, e.g. "TRUE" gives true and "yes"
                // gives false.
                if (env[8].equalsIgnoreCase("true"))
                    fullLoad = true;
                int clientPort = 0;
                String clientHost = env[9];
                clientPort = Integer.parseInt(env[10]);
                String output = "";
                if (System.getenv("SOR_WS_ODT") == null)
                {
                    IDNBSORJNI b        = new IDNBSORJNI();
                    output = b.setReleaseTableStatus(session_id, session_usr, session_pwd, productId, productRel, workitem, environment, fullLoad);
                }
                else
                {
                    output = "Sample response";
                }
                Socket socket = new Socket(clientHost, clientPort);
                ObjectOutputStream  outputServer = new ObjectOutputStream(socket.getOutputStream());
                outputServer.writeObject (output); // Sending the result back to the listening client
                outputServer.flush();
                outputServer.close();
                socket.close();
            }
        }
        
        catch(ConnectException e)
        {
            // Covers a client that is not listening at the given host and port; this catch must
            // come before IOException, its superclass.
            System.out.println("There is no server Listening to write back the output");
        }
        catch(IOException e)
        {
            // Also catches a failed exec in the GenerateSOI branch.
            e.printStackTrace();
        }

} // end method main

    /**
     * Copies the name and value of each E5Attribute into new arrays, index for index, and a null
     * element throws NullPointerException. Null or empty input stores one-element arrays holding
     * null, so after this runs the native calls get a non-empty array.
     */
    public void setAttributeNameAndValue( E5Attribute  attrList[]) {
        //Setting the Attribute list specified by the user in the static arrays 
        if(attrList != null)
        {
            int length = attrList.length;
            if (length != 0)
            {
                attrName = new String[length];
                attrValue = new String[length];
                for ( int i = 0; i < length; i++ )
                {
                    attrName[i] = attrList[i].getAttributeName();
                    attrValue[i] = attrList[i].getAttributeValue();
                }
            }
            else
            {
                attrName = new String[1];
                attrValue = new String[1];
                attrName[0] = null;
                attrValue[0] = null;
            }
        }
        else
        {
                attrName = new String[1];
                attrValue = new String[1];
                attrName[0] = null;
                attrValue[0] = null;
        }
        
        
    }
    
     /**
      * Stores a single attribute as one-element arrays, replacing any earlier list; null input
      * gives the same one-null-entry form as the list setter.
      */
     public void setAttributeNameAndValue2( E5Attribute  attr) {
        //Setting the Attribute list specified by the user in the static arrays 
        
        if(attr != null)
        {         
                attrName = new String[1];
                attrValue = new String[1];
                attrName[0] = attr.getAttributeName();
                attrValue[0] = attr.getAttributeValue();
        }
        else
        {
                attrName = new String[1];
                attrValue = new String[1];
                attrName[0] = null;
                attrValue[0] = null;
        }
    }

}
