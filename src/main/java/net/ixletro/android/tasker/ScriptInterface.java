package net.ixletro.android.tasker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class ScriptInterface
{
    /**
     * Starts the name of each single-action task that sendAction builds, followed by the instance
     * id, a colon and a random int, e.g. JSI:3:-1850. The completion filter is built from that
     * same full name.
     */
    public static final String TASK_NAME_PREFIX = "JSI:";
    public static final int TASK_JSI_ID_START  = 0;
    
    public static final int ACTION_EDIT_ID = 50000;
    
    public static final int SCENE_JSI_ID_START = 100000;
    
    /**
     * Global JavaScript name under which runPureScript registers the instance, and the prefix
     * tkCall puts on every generated call; _stop removes the interface under the same name, so all
     * three change together.
     */
    public static final String TASKER_OBJECT_NAME = "tk";        
        
    // JSI message types: place in msg.what, id in msg.data extra EXTRA_ID
    
    public static final int WHAT_FIRST   = 0;           
    
    /**
     * Message types are consecutive ints starting here, so _stop can clear every queued type with
     * one loop from WHAT_FIRST to WHAT_LAST.
     */
    public static final int WHAT_START   = WHAT_FIRST;
    
    public static final int WHAT_EXIT    = WHAT_START + 1;   // stop requested from javascript
    public static final int WHAT_ERROR   = WHAT_EXIT + 1;
    public static final int WHAT_TIMEOUT = WHAT_ERROR + 1;
    public static final int WHAT_WARNING = WHAT_TIMEOUT + 1;
    
    /**
     * Must name the highest type: a type added after WHAT_WARNING without moving WHAT_LAST would
     * stay in the handler queue after _stop.
     */
    public static final int WHAT_LAST    = WHAT_WARNING;

    /**
     * Bundle key under which sendMessageWithID stores the instance id in the message data.
     */
    public final static String EXTRA_ID = "id";

    // version of this interface 
    
    public static final int VERSION = 1;
    
    public static final String EXPORT_FILENAME = "tasker.js";
    
    // cached regexp for matching global variables
    private static Pattern globalVarPattern = null;

    /**
     * Each label is both a JavaScript function name listed in functionNames and the text passed to
     * checkRunning for logging, so renaming one changes the name that scripts and the generated
     * wrappers must call.
     */
    public static final String ALARM_VOL_LABEL = "alarmVol";
    public static final String AUDIO_RECORD_LABEL = "audioRecord";
    public static final String BT_VOICE_VOL_LABEL = "btVoiceVol";
    public static final String CALL_BLOCK_LABEL = "callBlock";
    public static final String CALL_LABEL = "call";
    public static final String CALL_DIVERT_LABEL = "callDivert";
    public static final String CALL_REVERT_LABEL = "callRevert";
    public static final String CALL_VOL_LABEL = "callVol";
    public static final String CAR_MODE_LABEL = "carMode";
    public static final String DECRYPT_DIR_LABEL = "decryptDir";
    public static final String DECRYPT_FILE_LABEL = "decryptFile";
    public static final String DISABLE_LABEL = "disable";
    public static final String DISPLAY_AUTO_ROTATE_LABEL = "displayAutoRotate";
    public static final String DISPLAY_TIMEOUT_LABEL = "displayTimeout";
    public static final String DISPLAY_AUTO_BRIGHT_LABEL = "displayAutoBright";
    public static final String DTMF_VOL_LABEL = "dtmfVol";
    public static final String ELEMENT_BACK_COLOUR_LABEL = "elemBackColour";
    public static final String ELEMENT_BORDER_LABEL = "elemBorder";
    public static final String ELEMENT_POSITION_LABEL = "elemPosition";
    public static final String ELEMENT_TEXT_LABEL = "elemText";
    public static final String ELEMENT_TEXT_COLOUR_LABEL = "elemTextColour";
    public static final String ELEMENT_TEXT_SIZE_LABEL = "elemTextSize";
    public static final String ELEMENT_VISIBILITY_LABEL = "elemVisibility";

    public static final String END_CALL_LABEL = "endCall";
    public static final String ENABLE_PROFILE_LABEL = "enableProfile";
    public static final String ENCRYPT_DIR_LABEL = "encryptDir";
    public static final String ENCRYPT_FILE_LABEL = "encryptFile";
    public static final String GET_LOCATION_LABEL = "getLocation";
    public static final String HAPTICS_LABEL = "haptics";
    public static final String LOCK_LABEL = "lock";
    public static final String MEDIA_VOL_LABEL = "mediaVol";
    public static final String MIC_MUTE_LABEL = "micMute";
    public static final String MOBILE_DATA_LABEL = "mobileData";
    public static final String MEDIA_CONTROL_LABEL = "mediaControl";
    public static final String MUSIC_BACK_LABEL = "musicBack";
    public static final String MUSIC_PLAY_LABEL = "musicPlay";
    public static final String MUSIC_STOP_LABEL = "musicStop";
    public static final String MUSIC_SKIP_LABEL = "musicSkip";
    public static final String NIGHT_MODE_LABEL = "nightMode";
    public static final String NOTIFICATION_VOL_LABEL = "notificationVol";
    public static final String PERFORM_TASK_LABEL = "performTask";
    public static final String POPUP_LABEL = "popup";
    public static final String PROFILE_ACTIVE_LABEL = "profileActive";
    public static final String PULSE_LABEL = "pulse";
    public static final String RINGER_VOL_LABEL = "ringerVol";
    public static final String SAVE_IMAGE_LABEL = "saveImage";
    public static final String SAY_LABEL = "say";
    public static final String SEND_INTENT_LABEL = "sendIntent";
    public static final String SEND_SMS_LABEL = "sendSMS";
    public static final String SETTINGS_LABEL = "settings";
    public static final String SET_AIRPLANE_RADIOS_LABEL = "setAirplaneRadios";
    public static final String SET_AIRPLANE_MODE_LABEL = "setAirplaneMode";
    public static final String SET_ALARM_LABEL = "setAlarm";
    public static final String SET_AUTO_SYNC_LABEL = "setAutoSync";
    public static final String SET_CLIP_LABEL = "setClip";
    public static final String SET_BT_LABEL = "setBT";
    public static final String SET_BT_ID_LABEL = "setBTID";
    public static final String SET_WALLPAPER_LABEL = "setWallpaper";
    public static final String SET_WIFI_LABEL = "setWifi";
    public static final String SHOW_SCENE_LABEL = "showScene";
    public static final String SILENT_MODE_LABEL = "silentMode";
    public static final String SL4A_LABEL = "sl4a";
    public static final String SOUND_EFFECTS_LABEL = "soundEffects";
    public static final String SPEAKERPHONE_LABEL = "speakerphone";
    public static final String STAY_ON_LABEL = "stayOn";
    public static final String SYSTEM_LOCK_LABEL = "systemLock";
    public static final String SYSTEM_VOL_LABEL = "systemVol";
    public static final String TAKE_CALL_LABEL = "takeCall";
    public static final String TAKE_PHOTO_LABEL = "takePhoto";
    public static final String TASK_RUNNING_LABEL = "taskRunning";
    public static final String USB_TETHER_LABEL = "usbTether";
    public static final String UNZIP_LABEL = "unzip";
    public static final String STATUS_BAR_LABEL = "statusBar";
    public static final String STOP_LOCATION_LABEL = "stopLocation";
    public static final String VIBRATE_LABEL = "vibrate";
    public static final String VIBRATE_PATTERN_LABEL = "vibratePattern";
    public static final String WIFI_TETHER_LABEL = "wifiTether";
    public static final String WRITE_FILE_LABEL = "writeFile";
    public static final String ZIP_LABEL = "zip";

    /**
     * Page host. _stop sets it to null, so code that may run after a stop must test stopping
     * first, as sendAction does before posting to it.
     */
    private WebView webView;
    /**
     * Chrome client created alongside the WebView; _stop destroys it and drops the reference.
     */
    private WebChromeClientCommon chromeClient = null;

    /**
     * Android context used for broadcasts, resources and toasts; _stop sets it to null.
     */
    Context context;
    /**
     * Receives the WHAT_ messages. _stop clears its queue and sets it to null, which exit tests
     * before sending.
     */
    private Handler handler = null;
    /**
     * Local variable bundle: the same object wrapScript reads when building the page. setLocal,
     * _clearLocal and convert change it in place, and sendAction hands it to each action task.
     */
    private Bundle localVars;
    /**
     * Log tag made of JSI and the id, set once in the constructor; setID changes only id.
     */
    String tag;
    /**
     * Base priority of the script; each action task runs two above it.
     */
    private int priority;
    int id;

    /**
     * Calling context text. The part before its first colon is stored with the locals before each
     * action, and local('%caller') returns the whole text.
     */
    private String caller;

    /**
     * stopping is raised at the start of _stop and tested by checkRunning. stopped is raised at
     * the end and makes later _stop calls do nothing. Both change only under stopLock.
     */
    private boolean stopping = false, stopped = false;
    /**
     * Guards the stop flags and the reads of stopping in exit and sendAction, so those reads
     * cannot overlap with _stop tearing down the handler or WebView.
     */
    private Object stopLock = new Object();

    /**
     * Appends one JavaScript function per builtin that forwards its arguments to the tk method of
     * the same name, so scripts can write alarmVol(...) instead of tk.alarmVol(...). names and
     * funcArgTypes are read at the same index; with libscript null, every function is wrapped.
     */
    static private void appendWrappers(String libscript, String[] names, ArgType[][] funcArgTypes, StringBuilder sb)
    {
        for (int fi = 0; fi < names.length; fi++)
        {
            String func = names[fi];

            // with a script given, only wrap the functions it mentions
            if (libscript != null)
            {
                // This is a plain substring test, not a search for calls. A script that only
                // mentions callVol also gets a wrapper for call, because call is contained in
                // callVol.
                if (!libscript.contains(func))
                    continue;
            }
            
            sb.append("function ").append(func).append('(');
                
            ArgType[] argDefs = funcArgTypes[fi];
            // Parameters start at index 1 because index 0 of each type array holds the return
            // type. For alarmVol, whose array has four entries, this emits function alarmVol(a1,
            // a2, a3){ return tk.alarmVol(a1, a2, a3);} followed by a space.
            for (int ai = 1; ai < argDefs.length; ai++)
            {
                if (ai != 1) sb.append(", ");
                sb.append("a").append(ai);
            }       
            
            sb.append("){ ");
            
            // A function whose return type is None, such as exit or flash, gets no return keyword,
            // so its wrapper yields undefined.
            if (argDefs[0] != ArgType.None) sb.append("return ");
            
            sb.append(tkCall(func));
            for (int ai = 1; ai < argDefs.length; ai++)
            {
                if (ai != 1) sb.append(", ");
                sb.append("a").append(ai);  
            }       
            
            sb.append(");"+
                    "} ");
        }
    }

    /**
     * Builds JavaScript that copies one scalar variable back into the locals when the script ends.
     * The JavaScript name comes from VariableResolver.toJsName, and the quoted original varname is
     * what setLocal and _clearLocal receive.
     */
    private static String localSyncScript(String varname)
    {
        String jsVarName = VariableResolver.toJsName(varname);
        String quotedName = '\'' + varname + '\'';
        
        StringBuilder script = new StringBuilder();
        // The guard skips variables that were never defined, and it skips arrays, which
        // appendArraySync handles. null passes the guard because typeof null is object. Inside the
        // guard, == undefined is true only for null, so a variable set to null is cleared and any
        // other value is written back through setLocal.
        script.append("if(" + "typeof ").append(jsVarName).append("!=\"undefined\" ").append("&&")
        .append("(" + "typeof ").append(jsVarName).append("!=\"object\"||").append(jsVarName).append("==null||").append("(!(").append(jsVarName).append(" instanceof Array))))")
        .append('{')
        
        .append("if(").append(jsVarName).append("==undefined){")
        .append(tkCall("_clearLocal")).append(quotedName).append(");")
        .append("}").append("else{")
        .append(tkCall("setLocal")).append(quotedName).append(",").append(jsVarName).append(");")
        .append('}').append('}');
        
        return script.toString();
    }
    
    private final String sendAction(Action action, long timeoutMS, boolean respIsBool)
    {
        String result = null;

        // setup response lock
        
        responseLock.close();

        // clear result, set status

        this.result = null;
        // Reset before the task starts, so a value left from an earlier call is not taken as this
        // reply. The lock is closed first, so the block call below waits until the lock is opened
        // again or the timeout passes.
        status = ResponseStatus.Waiting;
        
        Logger.log(tag, "sendAction: " + action.getName() + " timeoutMS: " + timeoutMS);
        
        // The random suffix keeps repeated calls apart. For id 3 this might give JSI:3:-1850334;
        // nextInt can be negative, so the number may carry a minus sign.
        String signal = TASK_NAME_PREFIX + id + ":" + Long.toString(new Random().nextInt());
        
        // The receiver is registered before the task is executed, so a completion that arrives
        // quickly still finds a listener for this signal name.
        ResponseReceiver recv = new ResponseReceiver(this, signal);
        context.registerReceiver(recv, TaskerIntent.getCompletionFilter(signal));
        
        // The task takes the signal as its name, the same text the completion filter was built
        // from.
        Task task = TaskerData.newTask();
        task.setName(signal);
        // Action tasks run two above the script's own priority.
        task.setPriority(priority + 2);      
        task.addAction(action);
        
        // When caller contains a colon, only the text before the first colon is stored, so abc:def
        // stores abc. A caller with no colon stores nothing.
        if (caller != null)
        {
            int ci = caller.indexOf(":");
            if (ci != -1)
            {
                String p = caller.substring(0, ci);
                VariableResolver.storeCaller(p, localVars);
            }
        }
        // The local bundle is passed twice: once as the child variables extracted from it, and
        // once as the full bundle.
        ExecuteService.executeTask(context, task, 5, -1, -1, null, VariableResolver.extractChildVars(localVars), caller, localVars);
        
        // wait for any reply
        
        responseLock.block(timeoutMS);

        // Unregistered on every path after the wait, success or timeout, so one receiver is never
        // left behind per call.
        StringUtils.safeUnregister(context, recv);
        
        // Still Waiting means that no reply was recorded before the timeout, or that _stop opened
        // the lock; either way the call counts as failed.
        if (status == ResponseStatus.Waiting)
        {
            status = ResponseStatus.Failure;
            
            synchronized (stopLock)
            {
                // The timeout runnable is posted only while not stopping. This is tested under
                // stopLock because _stop sets webView to null.
                if (!stopping)
                    webView.post(new TimeoutRunnable(this));
            }
        }

        // Success gives the text true, or the result text with null turned into empty text.
        // Failure gives false, or null when a result was wanted.
        if (status == ResponseStatus.Success)
        {
            if (respIsBool)
                result = "true";
            else
                result = this.result == null ? "" : this.result;
        }
        else
        {
            result = respIsBool ? "false" : null;            
        }

        return result;
    }

    
    /**
     * An out-of-range value is replaced by def, not pulled to the nearest bound: clamp(0, 1, 60,
     * 30) gives 30, clamp(90, 1, 60, 30) also gives 30, and 45 stays 45.
     */
    static private int clamp(int val, int lo, int hi, int def)
    {
        if (val < lo || val > hi)
            val = def;
        
        return val;
    }
 
    /**
     * Maps a location source name to 0, 1 or 2, or to -1 after logging a warning. Each test
     * applies value as a regular expression to the fixed word, so the plain words gps, net and any
     * match themselves.
     */
    static private int sourceIndex(String tag, String value)
    {
        int si = -1;

        if ("gps".matches(value)) si = 0;
        else if ("net".matches(value)) si = 1;
        else if ("any".matches(value)) si = 2;
        else Logger.warn("JSI", tag + ": bad source: " + value);

        return si;
    }
    
    /**
     * Returns the index of reqStream in ActionSpecs.audioStreamNames, using defStream when the
     * script passed undefined. An unknown name is logged and replaced by defStream's index, so -1
     * comes back only when defStream itself is not in the list.
     */
    static private int streamIndex(String tag, String defStream, String reqStream)
    {
        if ("undefined".equals(reqStream))
            reqStream = defStream;
        
        int bs = StringUtils.indexOf(reqStream, ActionSpecs.audioStreamNames);
        if (bs == -1)
        {
            Logger.warn("JSI", tag + ": unknown stream: " + reqStream);
            bs = StringUtils.indexOf(defStream, ActionSpecs.audioStreamNames);
        }
    
        return bs;
    }

    /**
     * Turns the literal text undefined into an empty string and returns any other text unchanged;
     * s must not be null.
     */
    static private String nullIfUndefined(String s)
    {
        if (s.equals("undefined"))
            s = "";
        
        return s;
    }
    
    /**
     * Returns the start of a call on the tk object; tkCall("setLocal") gives tk.setLocal( and the
     * caller appends the arguments and the closing bracket.
     */
    static private String tkCall(String funcName)
    {
        return TASKER_OBJECT_NAME + "." + funcName + "(";
    }
    
    /**
     * Stores the collaborators and prepares the WebView. It neither registers the JavaScript
     * interface nor loads a page; runPureScript does both afterwards.
     */
    public ScriptInterface(Context context, int id, String caller, int priority, WebView webView, WebChromeClientCommon chromeClient, Bundle localVars, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        this.webView = webView;
        this.localVars = localVars;
        this.chromeClient = chromeClient;
        this.id = id;
        this.priority = priority;
        this.caller = caller;

        // For example, id 7 logs under JSI7.
        tag = "JSI" + id;

        MyWebView.prepare(this.webView);
    }
    
    /**
     * Quick test for dialog use. Any occurrence of the text dialog counts; otherwise the test
     * looks for a call to alert, prompt or confirm, with optional spaces before the bracket. A
     * null script counts as having no dialogs.
     */
    public static final boolean scriptHasDialogs(String script)
    {
        if (script == null)
            return false;
        
        if (script.contains("dialog"))
            return true;

        // Compiled on first use and kept in the static dialogPattern for later calls.
        if (dialogPattern == null)
        {
            String regExp = "(alert|prompt|confirm)\\s*\\(";
            dialogPattern = Pattern.compile(regExp);
        }
        return dialogPattern.matcher(script).find();
    }
    
    private static Pattern dialogPattern = null;

    /**
     * Finds the highest index of each local array stored as separate numbered keys. For keys arr1
     * and arr3, as VariableResolver recognises them, the map gets arr -> 3. Slot 2 is a gap that
     * the declaration later fills with undefined.
     */
    static public HashMap<String, Integer> getArrayNames(Bundle vars)
    {
        HashMap<String, Integer> arrays = new HashMap<String, Integer> ();
        
        Set<String> keys = vars.keySet();
        for (String key : keys)
        {
            if (VariableResolver.isArrayElement(key))
            {
                String base = VariableResolver.getArrayBaseName(key);
                // The index is the suffix after the base name, e.g. 12 for arr12.
                int index = Integer.parseInt(key.substring(base.length()));

                // A plain variable with the base name wins, and its numbered siblings are then not
                // treated as an array.
                if (vars.containsKey(base))
                {
                    Logger.log("JSI", "getArrayNames: ignore array index, have base simple variable");
                    continue;
                }

                int top = 0;
                if (arrays.containsKey(base))
                    top = arrays.get(base);
                // Keeps the largest index seen so far, because bundle keys come in no set order.
                if (index > top) top = index;

                arrays.put(base, top);
            }
        }
        
        return arrays;
    }
    
    /**
     * Emits one JavaScript array literal holding slots 1..arraySize in order. Size 3 with slot 2
     * unset gives var <name> = ['a',undefined,'c']; each value is escaped for a single-quoted
     * string.
     */
    static private void appendArrayDecl(StringBuilder sb, String vname, int arraySize, Bundle vars)
    {
        sb.append("var ").append(VariableResolver.toJsName(vname)).append(" = [");
        
        for (int ai = 1; ai <= arraySize; ai++)
        {
            String key = vname + ai;
            // A gap becomes the bare word undefined, not a string, so the script sees a missing
            // element.
            String val = "undefined";
            if (vars.containsKey(key))
                val = '\'' + escapeJs(vars.getString(key)) + '\'';

            if (ai != 1) sb.append(',');
            sb.append(val);
        }
        
        sb.append("]; ");
    }
    
    /**
     * Emits a loop that writes every element of a JavaScript array back as a numbered local, or
     * clears that local when the element is undefined. JavaScript index 0 maps to suffix 1,
     * matching appendArrayDecl. Nothing is written when the name does not hold an array at the end
     * of the script.
     */
    private static void appendArraySync(StringBuilder sb, String vname)
    {
        String jsName = VariableResolver.toJsName(vname);

        String jsVar = jsName + "[ZWQDR]";
        // The key expression closes the quoted name and adds the 1-based index, so for arr the
        // generated call is tk.setLocal('arr'+(ZWQDR+1),<name>[ZWQDR]). ZWQDR is the loop counter
        // of the generated code.
        String jsKey = vname + "'+(ZWQDR+1)";

        sb.append("if(typeof ").append(jsName).append("==\"object\" &&").append(jsName).append(" instanceof Array){")
          .append("for(ZWQDR=0;ZWQDR<" + jsName + ".length;ZWQDR++){ ")
          .append("if(" + jsVar + "!=undefined){")
          .append(tkCall("setLocal") + "'" + jsKey + "," + jsVar + ");")
          .append("}else{")
          .append(tkCall("_clearLocal") + "'" + jsKey + ");") 
          .append('}')
          .append('}')
          .append('}');
    }

    /**
     * Produces the full HTML for one script run. setupsb declares locals, exitsb copies
     * pre-existing locals back, and cleaningsb copies back the local-named variables the script
     * declares with var; the script body runs between setup and sync. Library scripts and builtin
     * wrappers come first, in their own script elements, so the body can use them.
     */
    public static String wrapScript(Context context, String script, boolean catchErrors, String staticScript, boolean isKid, Bundle localVars)
    {
        StringBuilder setupsb = new StringBuilder();
        StringBuilder exitsb = new StringBuilder();
        StringBuilder cleaningsb = new StringBuilder();

        // put in declares for array slots
        
        HashMap<String, Integer> arrayNames = getArrayNames(localVars);
        // Only arrays whose JavaScript name appears somewhere in the script text are declared and
        // synced. A match inside a comment or a string still counts.
        if (arrayNames.size() > 0)
        {
            Set<String> keySet = arrayNames.keySet();
            for (String vname : keySet)
            {
                if (script.contains(VariableResolver.toJsName(vname)))
                {
                    int arraySize = arrayNames.get(vname);
                    appendArrayDecl(setupsb, vname, arraySize, localVars);
                    appendArraySync(exitsb, vname);
                }
            }
        }
        
        // Scalar locals follow the same rule. Array elements are skipped here because the loop
        // above covers them as whole arrays.
        Set<String> vars = localVars.keySet();

        for (String vname : vars)
            if (!VariableResolver.isArrayElement(vname))
            {
                if (script.contains(VariableResolver.toJsName(vname)))
                {
                    // The value goes inside a single-quoted literal, so it must pass through
                    // escapeJs. Every scalar local therefore starts as a string in the script.
                    String value = escapeJs(VariableResolver.getLocalValue(context, vname, localVars));
                    setupsb.append("var " + VariableResolver.toJsName(vname) + " = '" + value + "'; ");
                    exitsb.append(localSyncScript(vname));
                }
            }
        
        // Names declared as arrays, by var x = [ or var x = new Array(, get the array sync.
        // findVars also matches them, so they get a scalar sync too, whose guard skips arrays.
        Set<String> arrayVars = findArrayVars(script);
        
        // syncout bits
        
        for (String vname : findVars(script))
            cleaningsb.append(localSyncScript('%' + vname));
        
        for (String vname : arrayVars)
            appendArraySync(cleaningsb, "%"+vname);

        StringBuilder sb = new StringBuilder();
        
        boolean haveStatic = false;
        
        if (!TextUtils.isEmpty(staticScript))
        {
            // staticScript is a \n separated list of file paths or urls
            
            String[] paths = staticScript.split("\n");
            
            if (!StringUtils.isEmpty(paths))
            {
                for (String path: paths)
                {
                    path = path.trim();
                    
                    if (path.startsWith(File.separator))
                        path = "file://" + path;

                    Uri uri = Uri.parse(path);
                    // A file URL is read and inlined into the page. A missing or unreadable file
                    // is skipped with no script element, and the body runs without it.
                    File file =  StringUtils.hasScheme(uri, "file") ? new File(uri.getPath()) : null;
                    if (file != null)
                    {
                        if (!file.exists())
                        {
                            Logger.warn("JSI", "wrapScript: non-existing library file: " + path);
                        }
                        else
                        {
                            String fileScript = StringUtils.readFile(file);
                            if (fileScript != null)
                            {
                                sb.append("<script type=\"text/javascript\">").append(fileScript).append("</script>");
                                haveStatic = true;
                            }
                        }
                    }
                    else
                    {
                        // Any other scheme is left for the WebView to fetch through a src
                        // attribute.
                        sb.append("<script type=\"text/javascript\" src=\"").append(path).append("\"></script>");
                        haveStatic = true;
                    }
                }
            }
        }

        // with libraries loaded, wrap every builtin function
        StringBuilder wrappersb = new StringBuilder();
        // Once a library is loaded, all wrappers are emitted, because library code may call
        // builtins that the main script never names. Otherwise only the names found in the script
        // are wrapped.
        appendWrappers(haveStatic ? null : script, functionNames, functionArgTypes, wrappersb);
        
        if (wrappersb.length() > 0)
            sb.append("<script type=\"text/javascript\">").append(wrappersb).append("</script>");

        sb.append("<script type=\"text/javascript\">");
        
        // With catchErrors, the setup and body run inside try and both sync blocks sit in finally,
        // so locals are copied back even when the script throws.
        if (catchErrors)
        {
            sb.append("try{").append(setupsb).append(script).append(";\n")
              .append("}").append("finally{").append(cleaningsb).append(exitsb).append('}');

            // after the finally, so that an error ends the script as an error
            if (isKid)
                sb.append(tkCall("exit") + ");");
        }
        else
        {
            // Without catchErrors, an exception ends the page script before the sync code runs, so
            // changed locals are not copied back.
            sb.append(setupsb).append(script).append(";\n").append(cleaningsb).append(exitsb);

            if (isKid)
                sb.append(tkCall("exit") + ");");
        }
        
        sb.append("</script>");

        return sb.toString();
    }
    
    /**
     * Collects names declared with var at the start of the text or after whitespace, ;, { or }. A
     * name needs at least three characters and must not start with an underscore: var abc matches,
     * while var ab and var _abc do not.
     */
    static private Set<String> findVars(String script)
    {
        String regExp = "(?:[\\s;}{]|^)var\\s+([\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]])";  // need to make sure doesn't end in _
   
        return findMatches(script, regExp);
    }
    
    /**
     * Same name rule, limited to declarations that assign an array literal or new Array(, e.g. var
     * list = [ or var list=new Array(3).
     */
    static private Set<String> findArrayVars(String script)
    {
        String regExp = "(?:[\\s;}{]|^)var\\s+([\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]])\\s*=\\s*(?:new\\s+Array\\s*\\(|\\[)";  // need to make sure doesn't end in _
        
        return findMatches(script, regExp);
    }
    
    /**
     * Returns the distinct first-group captures of regExp whose %-prefixed form
     * VariableResolver.isLocal accepts; other names are logged and dropped. The pattern is
     * compiled again on every call.
     */
    static private Set<String> findMatches(String script, String regExp)
    {
        Set<String> vars = new HashSet<String>();
        
        Pattern p = Pattern.compile(regExp, 0);
        Matcher m = p.matcher(script);
        while (m.find())
        {
            String name = m.group(1);
            if (VariableResolver.isLocal("%" + name))
                vars.add(name);
            else
                Logger.log("JSI", "getUserScriptVarsAux: ignoring local var name: " + name);
        }
        
        return vars;
    }

    /**
     * Escapes text for a quoted JavaScript string inside an HTML script element. Backslash, both
     * quote kinds, CR and LF become escape sequences. U+2028 and U+2029 are escaped as well,
     * because they end a line inside older JavaScript string literals.
     */
    static private String escapeJs(String text)
    {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            
            switch (ch)
            {
            case '\\': sb.append("\\\\"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            // Angle brackets become hex escapes, so a value containing </script> cannot close the
            // surrounding script element.
            case '<': sb.append("\\x3c"); break;
            case '>': sb.append("\\x3e"); break;
            case '\u2028': sb.append("\\u2028"); break;
            case '\u2029': sb.append("\\u2029"); break;
            default: sb.append(ch); break;
            }
        }
        
        return sb.toString();
    }

    /**
     * Builds a message of type what that carries id under EXTRA_ID, and sends it on h.
     */
    static public void sendMessageWithID(Handler h, int what, int id)
    {
        Message msg = h.obtainMessage();
        msg.what = what;

        Bundle data = new Bundle();
        data.putInt(EXTRA_ID, id);
        msg.setData(data);
        
        h.sendMessage(msg);        
    }

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }

    /**
     * Stops the script and releases what it holds; a second call finds stopped set and only logs.
     * Raising stopping first makes the checked JavaScript methods return at once. Opening
     * responseLock wakes a sendAction that is blocked on a reply. The references are dropped last.
     */
    final public void _stop()
    {
        synchronized (stopLock)
        {
            if (!stopped)
            {
                stopping = true;
                
                Logger.log(tag, "stop");
                
                // remove any queued messages
                
                for (int i = WHAT_FIRST; i <= WHAT_LAST; i++)
                    handler.removeMessages(i);
                
                // Stops any page or library load still in progress.
                webView.stopLoading();
                
                // Wakes a thread blocked in sendAction. That thread finds status still Waiting,
                // treats the call as failed, and posts no timeout because stopping is set.
                responseLock.open();

                chromeClient.destroy();

                MyActivity.destroyWebView(webView);
                            
                // Removed so the page can no longer reach this object through tk.
                this.webView.removeJavascriptInterface(TASKER_OBJECT_NAME);
                this.webView = null;
                this.context = null;
                handler = null;
                this.localVars = null;
                this.chromeClient = null;

                stopped = true;
            }
        }
        
        Logger.log(tag, "stop() finished");
    }
    
    /**
     * Reports whether JavaScript calls may still act, which is false once _stop has begun. It
     * reads stopping without the lock; func appears only in the log line.
     */
    private boolean checkRunning(String func)
    {
        Logger.log(tag, "func: " + func + " stopping: " + stopping + " stopped: " + stopped);
        
        return !stopping;
    }
    
    
    // Object attributes (non-js-visible)
    
    public final Handler _getHandler()
    {
        return handler;        
    }

    public final Bundle _getLocalVars()
    {
        return localVars;
    }
    
    public final WebView _getWebView()
    {
        return webView;
    }

    /**
     * Reply state for the sendAction call in progress. It is volatile, so a value written on
     * another thread is seen after the wait.
     */
    volatile ResponseStatus status;
    volatile String result;
    /**
     * Closed by sendAction before each task and opened by _stop. The wait in sendAction ends when
     * the lock is opened or when its timeout passes.
     */
    final ConditionVariable responseLock = new ConditionVariable();

    // JS interface

    @JavascriptInterface
    public final void _clearLocal(String name)
    {
        // Removes one local variable, adding the % prefix when it is missing, so _clearLocal('x')
        // removes %x. The sync code from wrapScript calls it for variables left null or undefined.
        if (!checkRunning("_clearLocal"))
            return;
        
        if (!name.startsWith("%"))
            name = "%" + name;
        
        Logger.log(tag, "_clearLocal: " + name);
        
        localVars.remove(name);
    }

    /**
     * Asks the owner to end the script by sending WHAT_EXIT with this id, unless a stop is already
     * under way or the handler is gone. wrapScript can append a call to it after the script body.
     */
    @JavascriptInterface
    public final void exit()
    {
        // The result is only logged; the test of stopping under the lock below decides whether to
        // send.
        checkRunning("exit");
        
        synchronized (stopLock)
        {
            if (!stopping && (handler != null))
                sendMessageWithID(handler, WHAT_EXIT, id);
        }

        // Pauses the calling thread for about 200 ms while holding this object's monitor; an
        // interruption is ignored.
        synchronized(this)
        {
            try { Thread.sleep(200); }
            catch (Exception e) {}
        }
    }

    /**
     * Prepares a WebView for scripts. JavaScript, automatic window opening and content access are
     * turned on, plugins are turned on where the API offers it, and file URL access is set to
     * local where that API exists.
     */
    static public void initWebSettings(WebView webView, boolean local)
    {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    
        if (ApiCompat.isPluginStateApi())
            ApiCompat.setPluginState(settings, WebSettings.PluginState.ON);
    
        settings.setAllowContentAccess(true);

        if (ApiCompat.isFileUrlAccessApi())
            ApiCompat.setAllowFileUrlAccess(settings, local);
    }
    
    static public boolean loadDirect(WebView webView, String script)
    {
        try
        {
            webView.loadDataWithBaseURL("file://", script, "text/html", "utf-8", null);
            
            return true;
        }
        catch (Exception e)
        {
            Logger.log("JSI", "loadDirect", e);
            return false;
        }
        
    }
    
    /**
     * Indexed by ArgType.ordinal(), so each entry must sit at its type's declaration position, and
     * a new ArgType needs a name at its ordinal here.
     */
    private static String[] typeNames = {"", "str",   "int",   "bool",   "str[]"                     };

    /**
     * In each *_AN / *_AT pair, index 0 names and types the JavaScript return value (None means
     * nothing is returned), and the remaining entries are the parameters in call order. This
     * volume pair is shared by all the volume functions.
     */
    private static final String[] VOLUME_AN = { "ok", "vol", "disp", "snd"};
    private static final ArgType[] VOLUME_AT = { ArgType.Bool, ArgType.Int, ArgType.Bool, ArgType.Bool};

    private static final String[] AUDIO_RECORD_AN = { "ok", "path", "source", "codec", "format"};
    private static final ArgType[] AUDIO_RECORD_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String};

    private static final String[] AUDIO_RECORD_STOP_AN = {"ok"};
    private static final ArgType[] AUDIO_RECORD_STOP_AT = { ArgType.Bool};

    private static final String[] BROWSE_URL_AN = {"ok", "URL"};
    private static final ArgType[] BROWSE_URL_AT = { ArgType.Bool, ArgType.String};

    private static final String[] BUTTON_AN = {"ok", "name"};
    private static final ArgType[] BUTTON_AT = { ArgType.Bool, ArgType.String};

    private static final String[] CALL_AN = {"ok", "num", "auto"};
    private static final ArgType[] CALL_AT = { ArgType.Bool, ArgType.String, ArgType.Bool};

    private static final String[] CALL_BLOCK_AN = {"ok", "nummatch", "info"};
    private static final ArgType[] CALL_BLOCK_AT = { ArgType.Bool, ArgType.String, ArgType.Bool};

    private static final String[] CALL_DIVERT_AN = {"ok", "frommatch", "to", "info"};
    private static final ArgType[] CALL_DIVERT_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool};

    private static final String[] CALL_REVERT_AN = {"ok", "numMatch"};
    private static final ArgType[] CALL_REVERT_AT = { ArgType.Bool, ArgType.String};

    private static final String[] CAR_MODE_AN = {"ok", "on"};
    private static final ArgType[] CAR_MODE_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] CLEAR_KEY_AN = {"ok", "key"};
    private static final ArgType[] CLEAR_KEY_AT = { ArgType.Bool, ArgType.String};

    private static final String[] CONVERT_AN = {"newval", "val", "mode"};
    private static final ArgType[] CONVERT_AT = { ArgType.String, ArgType.String, ArgType.String};

    private static final String[] COMPOSE_EMAIL_AN = {"ok", "to", "subj", "msg"};
    private static final ArgType[] COMPOSE_EMAIL_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String};

    private static final String[] COMPOSE_MMS_AN = {"ok", "to", "subj", "msg", "attach"};
    private static final ArgType[] COMPOSE_MMS_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String};

    private static final String[] COMPOSE_SMS_AN = {"ok", "to", "msg"};
    private static final ArgType[] COMPOSE_SMS_AT = { ArgType.Bool, ArgType.String, ArgType.String};

    private static final String[] CREATE_DIR_AN = {"ok", "path", "all", "root"};
    private static final ArgType[] CREATE_DIR_AT = { ArgType.Bool, ArgType.String, ArgType.Bool, ArgType.Bool };

    private static final String[] CREATE_SCENE_AN = {"ok", "name"};
    private static final ArgType[] CREATE_SCENE_AT = { ArgType.Bool, ArgType.String};

    private static final String[] CROP_IMAGE_AN = {"ok", "lft", "rgt", "top", "bot"};
    private static final ArgType[] CROP_IMAGE_AT = { ArgType.Bool, ArgType.Int, ArgType.Int, ArgType.Int, ArgType.Int};

    private static final String[] DECRYPT_DIR_AN = {"ok", "path", "key", "removekey"};
    private static final ArgType[] DECRYPT_DIR_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool};

    private static final String[] DECRYPT_FILE_AN = {"ok", "path", "key", "removekey"};
    private static final ArgType[] DECRYPT_FILE_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool};

    private static final String[] DELETE_DIR_AN = {"ok", "path", "rec", "root"};
    private static final ArgType[] DELETE_DIR_AT = { ArgType.Bool, ArgType.String, ArgType.Bool, ArgType.Bool};

    private static final String[] DELETE_FILE_AN = {"ok", "path", "shred", "root"};
    private static final ArgType[] DELETE_FILE_AT = { ArgType.Bool, ArgType.String, ArgType.Int, ArgType.Bool};

    private static final String[] DESTROY_SCENE_AN = {"ok", "name"};
    private static final ArgType[] DESTROY_SCENE_AT = { ArgType.Bool, ArgType.String};

    private static final String[] DISABLE_AN = {"ok"};
    private static final ArgType[] DISABLE_AT = { ArgType.Bool};

    private static final String[] DISPLAY_AUTO_BRIGHT_AN = {"ok", "on"};
    private static final ArgType[] DISPLAY_AUTO_BRIGHT_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] DISPLAY_TIMEOUT_AN = {"ok", "hours", "mins", "secs"};
    private static final ArgType[] DISPLAY_TIMEOUT_AT = { ArgType.Bool, ArgType.Int, ArgType.Int, ArgType.Int};

    private static final String[] DISPLAY_AUTO_ROTATE_AN = {"ok", "on"};
    private static final ArgType[] DISPLAY_AUTO_ROTATE_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] DPAD_AN = {"ok", "dir", "repeat"};
    private static final ArgType[] DPAD_AT = { ArgType.Bool, ArgType.String, ArgType.Int};

    private static final String[] ELEM_BACK_COLOUR_AN = {"ok", "scene", "elem", "start", "end"};
    private static final ArgType[] ELEM_BACK_COLOUR_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String};

    private static final String[] ELEM_BORDER_AN = {"ok", "scene", "elem", "width", "colour"};
    private static final ArgType[] ELEM_BORDER_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int, ArgType.String};

    private static final String[] ELEM_POSITION_AN = {"ok", "scene", "elem", "ori", "x", "y", "animMS"};
    private static final ArgType[] ELEM_POSITION_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.Int, ArgType.Int, ArgType.Int};

    private static final String[] ELEM_TEXT_AN = {"ok", "scene", "elem", "pos", "text"};
    private static final ArgType[] ELEM_TEXT_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String};

    private static final String[] ELEM_TEXT_COLOUR_AN = {"ok", "scene", "elem", "colour"};
    private static final ArgType[] ELEM_TEXT_COLOUR_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String};

    private static final String[] ELEM_TEXT_SIZE_AN = {"ok", "scene", "elem", "size"};
    private static final ArgType[] ELEM_TEXT_SIZE_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int};

    private static final String[] ELEM_VISIBILITY_AN = {"ok", "scene", "elem", "vis", "animMS"};
    private static final ArgType[] ELEM_VISIBILITY_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int, ArgType.Int};

    private static final String[] ENABLE_PROFILE_AN = {"ok", "name", "set"};
    private static final ArgType[] ENABLE_PROFILE_AT = { ArgType.Bool, ArgType.String, ArgType.Bool};

    private static final String[] ENCRYPT_DIR_AN = {"ok", "path", "key", "remkey", "shred"};
    private static final ArgType[] ENCRYPT_DIR_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.Bool};

    private static final String[] ENCRYPT_FILE_AN = {"ok", "path", "key", "remkey", "shred"};
    private static final ArgType[] ENCRYPT_FILE_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.Bool};

    private static final String[] ENTER_KEY_AN = {"ok", "title", "key", "overkeyg", "confirm", "back", "layout", "timeout"};
    private static final ArgType[] ENTER_KEY_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int};

    private static final String[] END_CALL_AN = {"ok"};
    private static final ArgType[] END_CALL_AT = { ArgType.Bool};

    /**
     * exit has no return value and no parameters, so its wrapper is function exit(){ tk.exit();}.
     */
    private static final String[] EXIT_AN = {""};
    private static final ArgType[] EXIT_AT = { ArgType.None};

    private static final String[] FILTER_IMAGE_AN = {"ok", "mode", "value"};
    private static final ArgType[] FILTER_IMAGE_AT = { ArgType.Bool, ArgType.String, ArgType.Int};

    private static final String[] FLIP_IMAGE_AN = {"ok", "horizontal"};
    private static final ArgType[] FLIP_IMAGE_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] GET_LOCATION_AN = {"ok", "src", "track", "timeout"};
    public static final ArgType[] GET_LOCATION_AT = { ArgType.Bool, ArgType.String, ArgType.Bool, ArgType.Int};

    private static final String[] GET_VOICE_AN = {"text", "prompt", "model", "timeout"};
    private static final ArgType[] GET_VOICE_AT = { ArgType.String, ArgType.String, ArgType.String, ArgType.Int};

    /**
     * A None return has a null name. _getImplementedActionDefinitions does not read that name,
     * because it skips None returns.
     */
    private static final String[] GO_HOME_AN = {null, "screen"};
    private static final ArgType[] GO_HOME_AT = { ArgType.None, ArgType.Int};

    private static final String[] HIDE_SCENE_AN = {"ok", "name"};
    private static final ArgType[] HIDE_SCENE_AT = { ArgType.Bool, ArgType.String};

    private static final String[] PERFORM_TASK_AN = { "ok", "name", "pri", "par1", "par2"};
    public static final ArgType[] PERFORM_TASK_AT = { ArgType.Bool, ArgType.String, ArgType.Int, ArgType.String, ArgType.String};

    private static final String[] TAKE_PHOTO_AN = {"ok", "cam", "filename", "res", "gallery"};
    private static final ArgType[] TAKE_PHOTO_AT = { ArgType.Bool, ArgType.Int, ArgType.String, ArgType.String, ArgType.Bool};

    private static final String[] GLOBAL_AN = {"val", "name"};
    private static final ArgType[] GLOBAL_AT = { ArgType.String, ArgType.String};

    private static final String[] HAPTICS_AN = {"ok", "on"};
    private static final ArgType[] HAPTICS_AT = { ArgType.Bool, ArgType.Bool };

    private static final String[] LIST_FILES_AN = {"files", "path", "hidden"};
    private static final ArgType[] LIST_FILES_AT = { ArgType.String, ArgType.String, ArgType.Bool};

    private static final String[] LOAD_APP_AN = {"ok", "name", "data", "exclude"};
    private static final ArgType[] LOAD_APP_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool};

    private static final String[] LOAD_IMAGE_AN = {"ok", "uri"};
    private static final ArgType[] LOAD_IMAGE_AT = { ArgType.Bool, ArgType.String};

    private static final String[] LOCAL_AN = {"val", "name"};
    private static final ArgType[] LOCAL_AT = { ArgType.String, ArgType.String};

    private static final String[] LOCK_AN = {"ok", "title", "code", "cncl", "rmbr", "full", "back", "layout"};
    private static final ArgType[] LOCK_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.Bool, ArgType.Bool, ArgType.String, ArgType.String};

    private static final String[] MEDIA_CONTROL_AN = {"ok", "action"};
    private static final ArgType[] MEDIA_CONTROL_AT = { ArgType.Bool, ArgType.String};

    private static final String[] MIC_MUTE_AN = {"ok", "on"};
    private static final ArgType[] MIC_MUTE_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] MOBILE_DATA_AN = {"ok", "on"};
    private static final ArgType[] MOBILE_DATA_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] MUSIC_BACK_AN = {"ok", "secs"};
    private static final ArgType[] MUSIC_BACK_AT = { ArgType.Bool, ArgType.Int};

    private static final String[] MUSIC_PLAY_AN = {"ok", "path", "offset", "loop", "stream"};
    private static final ArgType[] MUSIC_PLAY_AT = { ArgType.Bool, ArgType.String, ArgType.Int, ArgType.Bool, ArgType.String};

    private static final String[] MUSIC_SKIP_AN = {"ok", "secs"};
    private static final ArgType[] MUSIC_SKIP_AT = { ArgType.Bool, ArgType.Int};

    private static final String[] MUSIC_STOP_AN = {"ok"};
    private static final ArgType[] MUSIC_STOP_AT = { ArgType.Bool};

    private static final String[] NIGHT_MODE_AN = {"ok", "on"};
    private static final ArgType[] NIGHT_MODE_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] POPUP_AN = {"ok", "title", "text", "overkeyg", "back", "layout", "timeout"};
    private static final ArgType[] POPUP_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int};

    private static final String[] PULSE_AN = {"ok", "on"};
    private static final ArgType[] PULSE_AT = { ArgType.Bool, ArgType.Bool};

    /**
     * flash and flashLong have None returns, matching their void methods, so their wrappers omit
     * return.
     */
    private static final String[] FLASH_AN = {null, "msg"};
    private static final ArgType[] FLASH_AT = { ArgType.None, ArgType.String};

    private static final String[] FLASH_LONG_AN = {null, "msg"};
    private static final ArgType[] FLASH_LONG_AT = { ArgType.None, ArgType.String};

    private static final String[] PROFILE_ACTIVE_AN = {"active", "name"};
    private static final ArgType[] PROFILE_ACTIVE_AT = { ArgType.Bool, ArgType.String};

    private static final String[] READ_FILE_AN = {"content", "path"};
    private static final ArgType[] READ_FILE_AT = { ArgType.String, ArgType.String};

    private static final String[] REBOOT_AN = {"ok", "type"};
    private static final ArgType[] REBOOT_AT = { ArgType.Bool, ArgType.String};

    private static final String[] RESIZE_IMAGE_AN = {"ok", "path", "width", "height"};
    private static final ArgType[] RESIZE_IMAGE_AT = { ArgType.Bool, ArgType.Int, ArgType.Int};

    private static final String[] ROTATE_IMAGE_AN = {"ok", "path", "dir", "degrees"};
    private static final ArgType[] ROTATE_IMAGE_AT = { ArgType.Bool, ArgType.String, ArgType.Int};

    private static final String[] SAY_AN = {"ok", "text", "eng", "voice", "stream", "pitch", "speed", "focus", "net"};
    private static final ArgType[] SAY_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.Int, ArgType.Int, ArgType.Bool, ArgType.Bool};

    private static final String[] SEND_INTENT_AN = {"ok", "action", "targ", "pkg", "cls", "cat", "data", "mime", "exts"};
    private static final ArgType[] SEND_INTENT_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.StringArray};

    private static final String[] SEND_SMS_AN = {"ok", "num", "text", "store"};
    private static final ArgType[] SEND_SMS_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool};

    private static final String[] SET_CLIP_AN = {"ok", "text", "append"};
    private static final ArgType[] SET_CLIP_AT = { ArgType.Bool, ArgType.String, ArgType.Bool};

    private static final String[] SETTINGS_AN = {"ok", "name"};
    private static final ArgType[] SETTINGS_AT = { ArgType.Bool, ArgType.String};

    private static final String[] SL4A_AN = {"ok", "name", "term"};
    private static final ArgType[] SL4A_AT = { ArgType.Bool, ArgType.String, ArgType.String};

    private static final String[] SHELL_AN = {"output", "cmd", "root", "timeout"};    
    private static final ArgType[] SHELL_AT = { ArgType.String, ArgType.String, ArgType.Bool, ArgType.Int};

    private static final String[] SAVE_IMAGE_AN = {"ok", "path", "quality", "delmem"};
    private static final ArgType[] SAVE_IMAGE_AT = { ArgType.Bool, ArgType.String, ArgType.Int, ArgType.Bool};

    private static final String[] SCAN_CARD_AN = {"ok", "path"};
    private static final ArgType[] SCAN_CARD_AT = { ArgType.Bool, ArgType.String};

    private static final String[] SET_AIRPLANE_MODE_AN = {"ok", "on"};
    private static final ArgType[] SET_AIRPLANE_MODE_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] SET_AIRPLANE_RADIOS_AN = {"ok", "offradios"};
    private static final ArgType[] SET_AIRPLANE_RADIOS_AT = { ArgType.Bool, ArgType.String};

    private static final String[] SET_ALARM_AN = {"ok", "hours", "mins", "msg", "confirm"};
    private static final ArgType[] SET_ALARM_AT = { ArgType.Bool, ArgType.Int, ArgType.Int, ArgType.String, ArgType.Bool};

    private static final String[] SET_AUTO_SYNC_AN = {"ok", "on"};
    private static final ArgType[] SET_AUTO_SYNC_AT = { ArgType.Bool, ArgType.Bool};

    /**
     * setGlobal and setLocal also have None returns, matching their void methods.
     */
    private static final String[] SET_GLOBAL_AN = {null, "name", "val"};
    private static final ArgType[] SET_GLOBAL_AT = { ArgType.None, ArgType.String, ArgType.String};

    private static final String[] SET_KEY_AN = {"ok", "key", "pass"};
    private static final ArgType[] SET_KEY_AT = { ArgType.Bool, ArgType.String, ArgType.String};

    private static final String[] SET_LOCAL_AN = {null, "name", "val"};
    private static final ArgType[] SET_LOCAL_AT = { ArgType.None, ArgType.String, ArgType.String};

    private static final String[] SET_BT_AN = {"ok", "on"};
    private static final ArgType[] SET_BT_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] SET_BT_ID_AN = {"ok", "ID"};
    private static final ArgType[] SET_BT_ID_AT = { ArgType.Bool, ArgType.String};

    private static final String[] SET_WALLPAPER_AN = {"ok", "path"};
    private static final ArgType[] SET_WALLPAPER_AT = { ArgType.Bool, ArgType.String};

    private static final String[] SHOW_SCENE_AN = {"ok", "name", "type", "hoff", "voff", "exit", "wait"};
    public static final ArgType[] SHOW_SCENE_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int, ArgType.Int, ArgType.Bool, ArgType.Bool};

    private static final String[] SHUTDOWN_AN = {"ok"};
    private static final ArgType[] SHUTDOWN_AT = { ArgType.Bool};
    
    private static final String[] SILENT_MODE_AN = {"ok", "mode"};
    private static final ArgType[] SILENT_MODE_AT = { ArgType.Bool, ArgType.String};

    private static final String[] SOUND_EFFECTS_AN = {"ok", "on"};
    private static final ArgType[] SOUND_EFFECTS_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] SPEAKERPHONE_AN = {"ok", "on"};
    private static final ArgType[] SPEAKERPHONE_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] STATUS_BAR_AN = {"ok", "on"};
    private static final ArgType[] STATUS_BAR_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] STAY_ON_AN = {"ok", "mode"};
    private static final ArgType[] STAY_ON_AT = { ArgType.Bool, ArgType.String};
    
    private static final String[] STOP_LOCATION_AN = {"ok", "src"};
    private static final ArgType[] STOP_LOCATION_AT = { ArgType.Bool, ArgType.String};

    private static final String[] SYSTEM_LOCK_AN = {"ok"};
    private static final ArgType[] SYSTEM_LOCK_AT = { ArgType.Bool};

    private static final String[] TASK_RUNNING_AN = {"running", "name"};
    private static final ArgType[] TASK_RUNNING_AT = { ArgType.Bool, ArgType.String};

    private static final String[] TYPE_AN = {"ok", "text", "repeat"};
    private static final ArgType[] TYPE_AT = { ArgType.Bool, ArgType.String, ArgType.Int};
    
    private static final String[] TAKE_CALL_AN = {"ok"};
    private static final ArgType[] TAKE_CALL_AT = { ArgType.Bool};
    
    private static final String[] USB_TETHER_AN = { "ok", "on"};
    private static final ArgType[] USB_TETHER_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] VIBRATE_AN = {null, "ms"};
    private static final ArgType[] VIBRATE_AT = { ArgType.None, ArgType.Int};

    private static final String[] VIBRATE_PATTERN_AN = { "ok", "offon"};
    private static final ArgType[] VIBRATE_PATTERN_AT = { ArgType.Bool, ArgType.String};

    private static final String[] WIFI_TETHER_AN = { "ok", "on"};
    private static final ArgType[] WIFI_TETHER_AT = { ArgType.Bool, ArgType.Bool};
    
    private static final String[] SET_WIFI_AN = { "ok", "on"};
    private static final ArgType[] SET_WIFI_AT = { ArgType.Bool, ArgType.Bool};

    private static final String[] UNZIP_AN = { "ok", "path", "deleteZip"};
    private static final ArgType[] UNZIP_AT = { ArgType.Bool, ArgType.String, ArgType.Bool};

    private static final String[] WAIT_AN = { "ok", "ms"};
    private static final ArgType[] WAIT_AT = { ArgType.Bool, ArgType.Int};

    private static final String[] WRITE_FILE_AN = { "ok", "path", "text", "append"};
    private static final ArgType[] WRITE_FILE_AT = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool};

    private static final String[] ZIP_AN = { "ok", "path", "level", "deleteOrig"};
    private static final ArgType[] ZIP_AT = { ArgType.Bool, ArgType.String, ArgType.Int, ArgType.Bool};

    /**
     * Every builtin the page may call on tk, in a fixed order. Index fi here pairs with
     * functionArgTypes[fi] and functionArgNames[fi], so an entry must be added at the same
     * position in all three arrays. The same index is the funcIndex of getFunctionTemplate,
     * getFunctionNoArgs and getFunctionLabel.
     */
    private static final String[] functionNames = {
        ALARM_VOL_LABEL,
        AUDIO_RECORD_LABEL,
        "audioRecordStop",
        BT_VOICE_VOL_LABEL,
        "browseURL",
        "button",
        CALL_LABEL,
        CALL_BLOCK_LABEL,
        CALL_DIVERT_LABEL,
        CALL_REVERT_LABEL,
        CALL_VOL_LABEL,
        CAR_MODE_LABEL,
        "clearKey",
        "composeEmail",
        "composeMMS",
        "composeSMS",
        "convert",
        "createDir",
        "createScene",
        "cropImage",
        DECRYPT_DIR_LABEL,
        DECRYPT_FILE_LABEL,
        "deleteDir",
        "deleteFile",
        "destroyScene",
        DISABLE_LABEL,
        DISPLAY_AUTO_BRIGHT_LABEL,
        DISPLAY_AUTO_ROTATE_LABEL,
        DISPLAY_TIMEOUT_LABEL,
        "dpad",
        DTMF_VOL_LABEL,
        ELEMENT_BACK_COLOUR_LABEL,
        ELEMENT_BORDER_LABEL,
        ELEMENT_POSITION_LABEL,
        ELEMENT_TEXT_LABEL,
        ELEMENT_TEXT_COLOUR_LABEL,
        ELEMENT_TEXT_SIZE_LABEL,
        ELEMENT_VISIBILITY_LABEL,
        END_CALL_LABEL,
        ENABLE_PROFILE_LABEL,
        ENCRYPT_DIR_LABEL,
        ENCRYPT_FILE_LABEL,
        "enterKey",
        "exit",
        "flash",
        "flashLong",
        "filterImage",
        "flipImage",
        GET_LOCATION_LABEL,
        "getVoice",
        "global",
        "goHome",
        HAPTICS_LABEL,
        "hideScene",
        "listFiles",
        "loadApp",
        "loadImage",
        "local",
        LOCK_LABEL,
        MEDIA_CONTROL_LABEL,
        MEDIA_VOL_LABEL,
        MIC_MUTE_LABEL,
        MOBILE_DATA_LABEL,
        MUSIC_BACK_LABEL,
        MUSIC_PLAY_LABEL,
        MUSIC_SKIP_LABEL,
        MUSIC_STOP_LABEL,
        NIGHT_MODE_LABEL,
        NOTIFICATION_VOL_LABEL,
        PERFORM_TASK_LABEL,
        POPUP_LABEL,
        PROFILE_ACTIVE_LABEL,
        PULSE_LABEL,
        "readFile",
        "reboot",
        "resizeImage",
        RINGER_VOL_LABEL,
        "rotateImage",
        SAVE_IMAGE_LABEL,
        SAY_LABEL,
        "scanCard",
        SEND_INTENT_LABEL,
        SEND_SMS_LABEL,
        SET_CLIP_LABEL,
        SETTINGS_LABEL,
        SET_AIRPLANE_MODE_LABEL,
        SET_AIRPLANE_RADIOS_LABEL,        
        SET_ALARM_LABEL,
        SET_AUTO_SYNC_LABEL,
        SET_BT_LABEL,
        SET_BT_ID_LABEL,
        "setGlobal",
        "setKey",
        "setLocal",
        SET_WALLPAPER_LABEL,
        SET_WIFI_LABEL,
        "shell",
        SHOW_SCENE_LABEL,
        "shutdown",
        SILENT_MODE_LABEL,
        SL4A_LABEL,
        SOUND_EFFECTS_LABEL,
        SPEAKERPHONE_LABEL,
        STATUS_BAR_LABEL,
        STAY_ON_LABEL,
        STOP_LOCATION_LABEL,
        SYSTEM_LOCK_LABEL,
        SYSTEM_VOL_LABEL,
        TAKE_CALL_LABEL,
        TAKE_PHOTO_LABEL,
        TASK_RUNNING_LABEL,
        "type",
        UNZIP_LABEL,
        USB_TETHER_LABEL,
        VIBRATE_LABEL,
        VIBRATE_PATTERN_LABEL,
        "wait",
        WIFI_TETHER_LABEL,
        WRITE_FILE_LABEL,
        ZIP_LABEL
    };

    /**
     * Type signatures by function index; VOLUME_AT appears for every volume function.
     */
    private static final ArgType[][] functionArgTypes = {
        VOLUME_AT,
        AUDIO_RECORD_AT,
        AUDIO_RECORD_STOP_AT,
        VOLUME_AT,
        BROWSE_URL_AT,
        BUTTON_AT,
        CALL_AT,
        CALL_BLOCK_AT,
        CALL_DIVERT_AT,
        CALL_REVERT_AT,
        VOLUME_AT,
        CAR_MODE_AT,
        CLEAR_KEY_AT,
        COMPOSE_EMAIL_AT,
        COMPOSE_MMS_AT,
        COMPOSE_SMS_AT,
        CONVERT_AT,
        CREATE_DIR_AT,
        CREATE_SCENE_AT,
        CROP_IMAGE_AT,
        DECRYPT_DIR_AT,
        DECRYPT_FILE_AT,
        DELETE_DIR_AT,
        DELETE_FILE_AT,
        DESTROY_SCENE_AT,
        DISABLE_AT,
        DISPLAY_AUTO_BRIGHT_AT,
        DISPLAY_AUTO_ROTATE_AT,
        DISPLAY_TIMEOUT_AT,
        DPAD_AT,
        VOLUME_AT,
        ELEM_BACK_COLOUR_AT,
        ELEM_BORDER_AT,
        ELEM_POSITION_AT,
        ELEM_TEXT_AT,
        ELEM_TEXT_COLOUR_AT,
        ELEM_TEXT_SIZE_AT,
        ELEM_VISIBILITY_AT,
        END_CALL_AT,
        ENABLE_PROFILE_AT,
        ENCRYPT_DIR_AT,
        ENCRYPT_FILE_AT,
        ENTER_KEY_AT,
        EXIT_AT,
        FLASH_AT,
        FLASH_LONG_AT,
        FILTER_IMAGE_AT,
        FLIP_IMAGE_AT,
        GET_LOCATION_AT,
        GET_VOICE_AT,
        GLOBAL_AT,
        GO_HOME_AT,
        HAPTICS_AT,
        HIDE_SCENE_AT,
        LIST_FILES_AT,
        LOAD_APP_AT,
        LOAD_IMAGE_AT,
        LOCAL_AT,
        LOCK_AT,
        MEDIA_CONTROL_AT,
        VOLUME_AT,
        MIC_MUTE_AT,
        MOBILE_DATA_AT,
        MUSIC_BACK_AT,
        MUSIC_PLAY_AT,
        MUSIC_SKIP_AT,
        MUSIC_STOP_AT,
        NIGHT_MODE_AT,
        VOLUME_AT,
        PERFORM_TASK_AT,
        POPUP_AT,
        PROFILE_ACTIVE_AT,
        PULSE_AT,
        READ_FILE_AT,
        REBOOT_AT,
        RESIZE_IMAGE_AT,
        VOLUME_AT,
        ROTATE_IMAGE_AT,
        SAVE_IMAGE_AT,
        SAY_AT,
        SCAN_CARD_AT,
        SEND_INTENT_AT,
        SEND_SMS_AT,
        SET_CLIP_AT,
        SETTINGS_AT,
        SET_AIRPLANE_MODE_AT,
        SET_AIRPLANE_RADIOS_AT,
        SET_ALARM_AT,
        SET_AUTO_SYNC_AT,
        SET_BT_AT,
        SET_BT_ID_AT,
        SET_GLOBAL_AT,
        SET_KEY_AT,
        SET_LOCAL_AT,
        SET_WALLPAPER_AT,
        SET_WIFI_AT,
        SHELL_AT,
        SHOW_SCENE_AT,
        SHUTDOWN_AT,
        SILENT_MODE_AT,
        SL4A_AT,
        SOUND_EFFECTS_AT,
        SPEAKERPHONE_AT,
        STATUS_BAR_AT,
        STAY_ON_AT,
        STOP_LOCATION_AT,
        SYSTEM_LOCK_AT,       
        VOLUME_AT,     
        TAKE_CALL_AT,
        TAKE_PHOTO_AT,
        TASK_RUNNING_AT,
        TYPE_AT,
        UNZIP_AT,
        USB_TETHER_AT,
        VIBRATE_AT,
        VIBRATE_PATTERN_AT,
        WAIT_AT,
        WIFI_TETHER_AT,
        WRITE_FILE_AT,
        ZIP_AT
    };

    /**
     * Argument names by function index, read only when the signature strings are built.
     */
    private static final String[][] functionArgNames = {
        VOLUME_AN,
        AUDIO_RECORD_AN,
        AUDIO_RECORD_STOP_AN,
        VOLUME_AN,
        BROWSE_URL_AN,
        BUTTON_AN,
        CALL_AN,
        CALL_BLOCK_AN,
        CALL_DIVERT_AN,
        CALL_REVERT_AN,
        VOLUME_AN,
        CAR_MODE_AN,
        CLEAR_KEY_AN,
        COMPOSE_EMAIL_AN,
        COMPOSE_MMS_AN,
        COMPOSE_SMS_AN,
        CONVERT_AN,
        CREATE_DIR_AN,
        CREATE_SCENE_AN,
        CROP_IMAGE_AN,
        DECRYPT_DIR_AN,
        DECRYPT_FILE_AN,
        DELETE_DIR_AN,
        DELETE_FILE_AN,
        DESTROY_SCENE_AN,
        DISABLE_AN,
        DISPLAY_AUTO_BRIGHT_AN,
        DISPLAY_AUTO_ROTATE_AN,
        DISPLAY_TIMEOUT_AN,
        DPAD_AN,
        VOLUME_AN,
        ELEM_BACK_COLOUR_AN,
        ELEM_BORDER_AN,
        ELEM_POSITION_AN,
        ELEM_TEXT_AN,
        ELEM_TEXT_COLOUR_AN,
        ELEM_TEXT_SIZE_AN,
        ELEM_VISIBILITY_AN,
        END_CALL_AN,
        ENABLE_PROFILE_AN,
        ENCRYPT_DIR_AN,
        ENCRYPT_FILE_AN,
        ENTER_KEY_AN,
        EXIT_AN,
        FLASH_AN,
        FLASH_LONG_AN,
        FILTER_IMAGE_AN,
        FLIP_IMAGE_AN,
        GET_LOCATION_AN,
        GET_VOICE_AN,
        GLOBAL_AN,
        GO_HOME_AN,
        HAPTICS_AN,
        HIDE_SCENE_AN,
        LIST_FILES_AN,
        LOAD_APP_AN,
        LOAD_IMAGE_AN,
        LOCAL_AN,
        LOCK_AN,
        MEDIA_CONTROL_AN,
        VOLUME_AN,
        MIC_MUTE_AN,
        MOBILE_DATA_AN,
        MUSIC_BACK_AN,
        MUSIC_PLAY_AN,
        MUSIC_SKIP_AN,
        MUSIC_STOP_AN,
        NIGHT_MODE_AN,
        VOLUME_AN,
        PERFORM_TASK_AN,
        POPUP_AN,
        PROFILE_ACTIVE_AN,
        PULSE_AN,
        READ_FILE_AN,
        REBOOT_AN,
        RESIZE_IMAGE_AN,
        VOLUME_AN,
        ROTATE_IMAGE_AN,
        SAVE_IMAGE_AN,
        SAY_AN,
        SCAN_CARD_AN,
        SEND_INTENT_AN,
        SEND_SMS_AN,
        SET_CLIP_AN,
        SETTINGS_AN,
        SET_AIRPLANE_MODE_AN,
        SET_AIRPLANE_RADIOS_AN,
        SET_ALARM_AN,
        SET_AUTO_SYNC_AN,
        SET_BT_AN,
        SET_BT_ID_AN,
        SET_GLOBAL_AN,
        SET_KEY_AN,
        SET_LOCAL_AN,
        SET_WALLPAPER_AN,
        SET_WIFI_AN,
        SHELL_AN,
        SHOW_SCENE_AN,
        SHUTDOWN_AN,
        SILENT_MODE_AN,
        SL4A_AN,
        SOUND_EFFECTS_AN,
        SPEAKERPHONE_AN,
        STATUS_BAR_AN,
        STAY_ON_AN,
        STOP_LOCATION_AN,
        SYSTEM_LOCK_AN,
        VOLUME_AN,
        TAKE_CALL_AN,
        TAKE_PHOTO_AN,
        TASK_RUNNING_AN,
        TYPE_AN,
        UNZIP_AN,
        USB_TETHER_AN,
        VIBRATE_AN,
        VIBRATE_PATTERN_AN,
        WAIT_AN,
        WIFI_TETHER_AN,
        WRITE_FILE_AN,
        ZIP_AN
    };
    
    /**
     * Builds one readable signature per builtin: the name, a newline, the return in brackets when
     * there is one, then the typed parameters. For alarmVol this gives the name, a newline, then
     * [<t> ok] (<t> vol, <t> disp, <t> snd), with each <t> taken from typeNames.
     */
    public static final String[] _getImplementedActionDefinitions()
    {
        String[] defs = new String[functionNames.length];
        
        for (int fi = 0; fi < defs.length; fi++)
        {
            StringBuilder sb = new StringBuilder();
            
            ArgType[] types = functionArgTypes[fi];
            String[] names = functionArgNames[fi];
            
            sb.append(functionNames[fi]).append("\n");
            
            if (types[0] != ArgType.None)
                sb.append('[').append(typeNames[types[0].ordinal()]).append(' ').append(names[0]).append("] ");
            
            sb.append("(");
            
            Logger.log("JSI", functionNames[fi]);
            
            for (int ai = 1; ai < types.length; ai++)
            {
                if (ai != 1) sb.append(", ");
                sb.append(typeNames[types[ai].ordinal()]).append(' ').append(names[ai]);
            }
            
            defs[fi] = sb.append(")").toString();
        }
        
        return defs;
    }
    
    /**
     * Index 0 is the return type, so a three-entry array such as {Bool, String, Bool} has two
     * arguments.
     */
    static public int getNoArgs(ArgType[] types)
    {
        return types.length-1;
    }
    
    /**
     * Returns a call skeleton with one space per argument: alarmVol, with three arguments, gives
     * alarmVol( , , ); and a function with no arguments gives name();.
     */
    public static String getFunctionTemplate(int funcIndex)
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(functionNames[funcIndex]).append('(');
        for (int a = 1; a < functionArgTypes[funcIndex].length; a++)
        {
            if (a != 1) sb.append(',');
            sb.append(" ");
        }
        sb.append(");");
        
        return sb.toString();
    }
    
    /**
     * Default return text, indexed by ArgType ordinal; getLibraryTemplate uses it only for Bool
     * and Int returns.
     */
    static private final String[] RETURN_DEFAULTS = { null, "\"\"", "0", "true"};

    /**
     * Builds a stub library: a header line with VERSION, then one function per builtin with
     * parameters a1..aN. Each function does nothing but return a fixed placeholder: the
     * RETURN_DEFAULTS entry for Bool and Int, and a single space for String.
     */
    static public String getLibraryTemplate()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("// v").append(Integer.toString(VERSION)).append(" ").append("tv4.8u4").append('\n');
              
        for (int fi = 0; fi < functionNames.length; fi++)
        {
            ArgType[] argTypes = functionArgTypes[fi];
            String func   = functionNames[fi];
            
            // function line
            
            sb.append("function ").append(func).append('(');
            
            for (int a = 1; a < argTypes.length; a++)
            {
                if (a != 1) sb.append(",");
                sb.append("a").append(a);
            }
            
            sb.append("){");
            
            ArgType returnType = argTypes[0];
            
            if (returnType != ArgType.None)
            {
                switch (returnType)
                {
                case Bool:
                case Int:
                    sb.append("return ").append(RETURN_DEFAULTS[returnType.ordinal()]).append(';');
                    break;

                case String:
                    // global is the only String function with a conditional stub. It returns '0'
                    // when asked for one builtin variable, by either its JavaScript name or its %
                    // name, and a space otherwise.
                    if (func.equals("global"))
                        sb.append("if(a1=='").append(VariableResolver.toJsName(VariableResolver.getBuiltinName(71))).append("'||a1=='").append(VariableResolver.getBuiltinName(71)).append("'){return '0';}else{return ' ';}");
                    else
                        sb.append("return ' '").append(';');
                    break;

                // No builtin in the tables has a str[] return, so this case only logs and leaves
                // the body empty.
                case StringArray:
                    Logger.error("JSI", "getLibTemplate: JSI doesn't support str[] returns");
                    break;

                default:
                    Logger.error("JSI", "unknown return type " + returnType);
                    break;
                }
            }
            
            sb.append("}\n");
        }
        return sb.toString();
    }
    
    // format for js console messages
    
    static public String formatConsoleMessageForLog(Context context, Bundle b)
    {
        // Formats a console bundle as line N: message, using the int under l and the string under
        // m.
        StringBuilder sb = new StringBuilder();
       
        sb.append("line ").append(b.getInt("l")).append(": ").append(b.getString("m"));

        return sb.toString();
    }
    
    // flasher for js error messages
    
    static public void flashErrorBundle(Context context, Bundle b)
    {
        // Builds the same line-and-message text as the log format with a resource string in front,
        // shows it through StringUtils.flashError, and logs it as an error.
        StringBuilder sb = new StringBuilder();
       
        sb.append(ResourceArrays.getString(context, 1383));

        sb.append(": ").append("line ").append(b.getInt("l")).append(": ").append(b.getString("m"));

        String msg = sb.toString();

        StringUtils.flashError(context, msg);
        Logger.error("JSI", msg);
    }
    
    /**
     * True when func is followed by optional whitespace and an opening bracket anywhere in script.
     * func goes into the pattern as is, so regex characters in it act as syntax, and a longer name
     * ending in func also matches: myflash( matches flash.
     */
    static public boolean scriptHasFunction(String script, String func)
    {
        String regExp = func + "\\s*\\(";
        return Pattern.compile(regExp).matcher(script).find(); 
    }

    /**
     * Relies on getMatchingArgs returning null, not an empty list, when nothing matches.
     */
    static public final boolean scriptHasFunctionWithMatchingArg(String script, String func, int no, int argIndex, String matchRegExp)
    {
        return getMatchingArgs(script, func, no, argIndex, matchRegExp) != null;
    }
    
    /**
     * Looks at every call of func that has at least no arguments. From each one it takes the
     * argument at argIndex (0-based, with quotes stripped by parseArgs) when that whole text
     * matches matchRegExp. Calls with too few arguments for that index are skipped, and null means
     * there was no match at all.
     */
    static public final List<String> getMatchingArgs(String script, String func, int no, int argIndex, String matchRegExp)
    {
        List<String> matches = null;

        Pattern p = Pattern.compile(matchRegExp);
        
        List<List<String>> alol = getFunctionArgs(script, func, no); 
        for (List<String> fargs: alol)
        {
            if (fargs.size() > argIndex)
            {
                String val = fargs.get(argIndex);
                                
                if (p.matcher(val).matches())
                {
                    if (matches == null)
                        matches = new ArrayList<String>();
                    matches.add(val);
                }
            }
        }
        return matches;
    }

    /**
     * Splits the argument list that follows a function name; script must start just after the
     * name. Leading whitespace is allowed, but any other character before ( ends the scan with no
     * arguments. Returns how many characters were examined, including the one that ended the scan,
     * so the caller can resume after this call.
     */
    static private final int parseArgs(String script, List<String> args)
    {
        int charsConsumed = 0;
        
        int i, len = script.length();

        int argStart = 0;
        // quoteChar is the quote that is currently open, or -1 outside a string.
        int quoteChar = -1;
        // the quote that opened the most recent quoted arg
        int lastQuoteChar = -1;
        // Bracket depth, so that a ) inside a nested call does not end the list.
        int inFunc = 0;
       
        // The previous character, used to ignore a quote escaped with a backslash.
        int charPre = -1;
        
        for (i = 0; i < len; i++)
        {
            char ch = script.charAt(i);
            
            charsConsumed++;
                        
            if (ch == '(')
            {
                if (inFunc == 0)
                    argStart = i+1;
                inFunc++;
            }
            else if (inFunc == 0)
            {
                if (!Character.isWhitespace(ch))
                {
                    Logger.log("JSI", "non-whitespace before open bracket");
                    break;
                }
            }
            else
            {
                // in function
                
                if (ch == '\"' && charPre != '\\')
                {
                    if (quoteChar == '\"')
                        quoteChar = -1;
                    else if (quoteChar == -1)
                    {
                        // An opening quote moves argStart past itself, so the quote is not part of
                        // the argument. The matching closing quote is cut off when the argument
                        // ends.
                        argStart = i+1;
                        quoteChar = '\"';
                        lastQuoteChar = '\"';
                    }
                }
                else if (ch == '\'' && charPre != '\\')                
                {
                    if (quoteChar == '\'')
                        quoteChar = -1;
                    else if (quoteChar == -1)
                    {
                        argStart = i+1;
                        quoteChar = '\'';
                        lastQuoteChar = '\'';
                    }
                }
                else if (ch == ',' )
                {
                    // A comma outside quotes ends one argument. For ("abc", 5), the first comma
                    // yields abc once the trailing quote is cut.
                    if (quoteChar == -1)
                    {
                        // end of arg
                                                
                        String arg = script.substring(argStart, i).trim();
                        
                        // Only a final character equal to the last opening quote is cut, so in
                        // ('a', 5) the 5 keeps its text.
                        if (!arg.isEmpty() && arg.charAt(arg.length()-1) == lastQuoteChar)
                            arg = arg.substring(0, arg.length()-1);
                        
                        args.add(arg.trim());
                        
                        argStart = i+1;
                    }
                }
                else if (ch == ')')
                {
                    if (quoteChar == -1)
                    {
                        // The bracket that brings the depth back to 0 closes the list. Tracing
                        // ("abc", 5): the arguments become abc and 5, and 10 characters are
                        // consumed.
                        if (--inFunc == 0)
                        {
                            // end of args list
                            
                            String arg = script.substring(argStart, i).trim();
                            
                            // An empty list such as () adds nothing, rather than one empty
                            // argument.
                            if (arg.isEmpty() && args.isEmpty())
                                break;
                            if (!arg.isEmpty() && arg.charAt(arg.length()-1) == lastQuoteChar)
                                arg = arg.substring(0, arg.length()-1);
                            
                            arg = arg.trim();
                            args.add(arg);
                            
                            break;
                        }
                    }
                }
            }
            
            charPre = ch;
        }
        
        // If no closing bracket is found, the whole remainder counts as consumed and the argument
        // in progress is dropped.
        return charsConsumed;
    }

    final static public int getFunctionNoArgs(int funcIndex)
    {
        return getNoArgs(functionArgTypes[funcIndex]);
    }

    static public String getFunctionLabel(int funcIndex)
    {
        return functionNames[funcIndex];
    }
    
    /**
     * Collects the argument lists of every occurrence of func in script, in order. Occurrences are
     * found by plain text search, so func inside a longer name is tried too. In flashLong('a');
     * flash('b'), a search for flash first parses Long('a'), which stops at L with no arguments,
     * and then finds flash('b') and yields b. Lists shorter than minArgs are logged and dropped;
     * with minArgs 0, that first miss is kept as an empty list.
     */
    public static List<List<String>> getFunctionArgs(String script, String func, int minArgs)
    {
        List<List<String>> argsList = new ArrayList<List<String>>();
        int start = 0;
        
        try
        {
            int fl = func.length();
    
            while (true)
            {
                if (start >= script.length())
                    break;
                
                int sfp = script.indexOf(func, start);
                if (sfp == -1)
                    break;
                if (sfp >= script.length()) break;
                
                int scriptPos = sfp + fl;
                
                List<String> args = new ArrayList<String>();
                
                int charsConsumed = parseArgs(script.substring(scriptPos), args);
                if (args.size() >= minArgs)
                {
                    argsList.add(args);
                }
                else
                {
                    Logger.log("JSI", "func " + func + " expected min" + minArgs + " args, got " + args.size());
                }
    
                // start moves past the name and past the characters parseArgs examined, so each
                // pass advances through the script.
                start = scriptPos + charsConsumed;
            } 
        }
        catch (Exception e)
        {
            // Any exception ends the scan and logs the script; the lists found so far are still
            // returned.
            Logger.log("JSI", "exception parsing JS", e);
            Logger.warn("JSI", script);
        }
            
        return argsList;    
    }

    /**
     * Returns the script text for an action. For code 129, the first argument holds the script
     * itself. Otherwise a cached script is reused, or the path in the first argument is resolved
     * against the locals and read, and the text is cached on the action for later calls. Returns
     * null when the read gives null.
     */
    public static String getScriptFromAction(Context context, Action action, Bundle local)
    {
        String script;
        
        if (action.getCode() == 129)
        {
            script = action.getArg(0).getValue();
        }
        else if (action.hasScript())
        {
            script = action.getScript();
        }
        else
        {
            String path = VariableResolver.resolve(context, action.getArg(0).getValue(), local);
            
            // When Kid.isKid is true, the script is read from the packaged asset kid/js/<name>
            // instead of the file system.
            if (Kid.isKid(context))
            {
                String name = Kid.getScriptAssetName(path);
                script = ResourceArrays.readAsset(context.getResources(), "kid/js" + File.separator + name); 
            }
            else
            {
                script = StringUtils.readFile(new File(StringUtils.expandPath(path)));
            }

            if (script != null)            
                action.setScript(script);
        }  
        
        return script;
    }
    
    /**
     * Creates a WebView with its chrome client and a new ScriptInterface, registers the interface
     * as tk, wraps the script with error catching, and loads it. Returns null if the load call
     * throws. When showDialogs is true, wrapScript appends a call to exit after the script.
     */
    public static ScriptInterface runPureScript(Context context, int id, String caller, int priority, boolean showDialogs, String script, String staticScript, Bundle local, final Handler doneHandler)
    {    
        WebView webView = new WebView(context);

        WebChromeClientCommon chromeClient = new WebChromeClientCommon(context); 

        chromeClient.setHandler(new ScriptMessageHandler(doneHandler, id));
        
        webView.setWebChromeClient(chromeClient);
        
        ScriptInterface.initWebSettings(webView, true);
        
        ScriptInterface scriptInterface = new ScriptInterface(context, id, caller, priority, webView, chromeClient, local, doneHandler); 

        String mainScript = script;
        
        // The interface is added before the page loads, so tk exists when the wrapped script first
        // runs.
        webView.addJavascriptInterface(scriptInterface, ScriptInterface.TASKER_OBJECT_NAME);

        script = ScriptInterface.wrapScript(context, mainScript, true, staticScript, showDialogs, local);
        
        Logger.log("JSI" + id, "wrapped script\n" + script);
        
        boolean loadedOK = ScriptInterface.loadDirect(webView, script);
        if (!loadedOK)
            return null;
        
        return scriptInterface;
    }

    /**
     * Puts the builtin wrappers in their own script element. With libScript null every builtin is
     * included; otherwise only those whose names appear in libScript.
     */
    static public final String getWrappedBuiltinFunctions(String libScript)
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("<script type=\"text/javascript\">");
        appendWrappers(libScript, functionNames, functionArgTypes, sb);
        sb.append("</script>");
        
        return sb.toString();
    }
    
    /**
     * Waits up to 60 s and returns the result text, or null on failure.
     */
    final private String sendForResult(Action action)
    {
        return sendAction(action, 60000L, false);        
    }
    
    /**
     * Waits up to 60 s; true only when the task reported success.
     */
    final private boolean send(Action action)
    {
        return sendWithTimeout(action, 60000L);        
    }
    
    /**
     * sendAction with respIsBool set returns the text true or false, so this comparison gives the
     * success flag.
     */
    final private boolean sendWithTimeout(Action action, long ms)
    {
        return "true".equals(sendAction(action, ms, true));        
    }
    
    /**
     * Common shape of the volume functions: index (the volume) goes in slot 0 and the two flags in
     * slots 1 and 2. Returns false without sending once stopping is set.
     */
    private final boolean sendWithBools(String label, int code, int index, boolean a, boolean b)
    {
        boolean res = false;
        if (checkRunning(label))
        {
            Action action = new Action(code);
            action.setArg(0, index);
            action.setArg(1, a);
            action.setArg(2, b);
            res =  send(action);
        }
        return res;
    }

    /**
     * Sends one on/off flag in slot 0, as 1 or 0 through setOnOffArg.
     */
    private final boolean sendWithBool(String label, int code, int index, boolean v)
    {
        boolean res = false;
        if (checkRunning(label))
        {
            Action action = new Action(code);
            action.setOnOffArg(0, v ? 1 : 0);
            res = send(action);
        }
        return res;
    }
    
    /**
     * Sends an action with the given code and no arguments set.
     */
    private final boolean sendNoArgs(String label, int code)
    {
        boolean res = false;
        if (checkRunning(label))
            res =  send(new Action(code));
        return res;
    }
    
    // js interface properties
     
    @JavascriptInterface
    public final boolean alarmVol(int vol, boolean disableDND, boolean showDisplay)
    {
        // Volume in slot 0 and the two flags in slots 1 and 2; the other volume functions differ
        // only in their action code.
        return sendWithBools(ALARM_VOL_LABEL, 303, vol, disableDND, showDisplay);
    }
    
    /**
     * Looks up source, codec and format by position in their name lists. It stops at the first
     * unknown one, logging it and returning false without sending.
     */
    @JavascriptInterface
    public final boolean audioRecord(String path, String source, String codec, String format)
    {
        boolean ok = false;
        
        String func = AUDIO_RECORD_LABEL;
        if (checkRunning(func))
        {
            int src = StringUtils.indexOf(source, ActionSpecs.callTypeNames);                     
            int cod = StringUtils.indexOf(codec, ActionSpecs.audioFormatCodes);                    
            int fmt = StringUtils.indexOf(format, ActionSpecs.mediaFormatCodes);  

            if (src == -1)
                Logger.warn("JSI", func + ": bad source: " + source);
            else if (cod == -1)
                Logger.warn("JSI", func + ": bad codec: " + codec);
            else if (fmt == -1)
                Logger.warn("JSI", func + ": bad format: " + format);
            else
            {
                // Slot 2 is fixed at 0. Each slot is set by index, so the order of these calls
                // does not matter.
                Action action = new Action(455);
                action.setArg(0, path);
                action.setArg(1, src);
                action.setArg(3, cod);
                action.setArg(4, fmt);
                action.setArg(2, 0);

                ok =  send(action);
            }
        }
        
        return ok;
    }
    
    /**
     * Sends a fixed action with no arguments.
     */
    @JavascriptInterface
    public final boolean audioRecordStop()
    {
        return sendNoArgs("audioRecordStop", 657);
    }    
    
    @JavascriptInterface
    public final boolean btVoiceVol(int vol, boolean disableDND, boolean showDisplay)
    {
        return sendWithBools(BT_VOICE_VOL_LABEL, 311, vol, disableDND, showDisplay);
    }
    
    
    /**
     * An undefined URL is sent as empty text.
     */
    @JavascriptInterface
    public final boolean browseURL(String URL)
    {
        boolean ok = false;
        if (checkRunning("browseURL"))
        {
            Action action = new Action(104);
            action.setArg(0, nullIfUndefined(URL));

            ok =  send(action);
        }
        return ok;
    }

    /**
     * name must be an entry of ActionSpecs.keyNames; its position is sent as the action argument.
     */
    @JavascriptInterface
    public final boolean button(String name)
    {
        boolean ok = false;
        if (checkRunning("button"))
        {
            int key = StringUtils.indexOf(name, ActionSpecs.keyNames);
            if (key == -1)
                Logger.warn("JSI", "button: unknown button: " + name);
            else
            {
                Action action = new Action(703);
                action.setArg(0, key);
                ok =  send(action);
            }
        }
        return ok;
    }
    
    /**
     * An undefined number is sent as empty text, and block goes to slot 1.
     */
    @JavascriptInterface
    public final boolean callBlock(String number, boolean block)
    {
        boolean ok = false;
        String func = CALL_BLOCK_LABEL;
        if (checkRunning(func))
        {
            Action action = new Action(95);
            action.setArg(0, nullIfUndefined(number));
            action.setArg(1, block);

            ok = send(action);
        }
        
        return ok;
    }

    @JavascriptInterface
    public final boolean carMode(boolean on)
    {
        return sendWithBool(CAR_MODE_LABEL, 988, 0, on);
    }
    
    /**
     * number goes to slot 0 as given, without the undefined check that most other text arguments
     * get; callOld goes to slot 1.
     */
    @JavascriptInterface
    public final boolean call(String number, boolean callOld)
    {
        boolean ok = false;
        String func = CALL_LABEL;
        if (checkRunning(func))
        {
            Action action = new Action(90);
            action.setArg(0, number);
            action.setArg(1, callOld);

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean callDivert(String fromNumber, String toNumber, boolean all)
    {
        boolean ok = false;
        String func = CALL_DIVERT_LABEL;
        if (checkRunning(func))
        {
            // Both numbers turn undefined into empty text; all goes to slot 2.
            Action action = new Action(97);
            action.setArg(0, nullIfUndefined(fromNumber));
            action.setArg(1, nullIfUndefined(toNumber));
            action.setArg(2, all);

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean callRevert(String fromNumber)
    {
        boolean ok = false;
        String func = CALL_REVERT_LABEL;
        if (checkRunning(func))
        {
            // Slot 1 is fixed at false; only the number pattern comes from the script.
            Action action = new Action(99);
            action.setArg(0, nullIfUndefined(fromNumber));
            action.setArg(1, false);

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean callVol(int vol, boolean disableDND, boolean showDisplay)
    {
        return sendWithBools(CALL_VOL_LABEL, 306, vol, disableDND, showDisplay);
    }
    
    @JavascriptInterface
    public final void vibrate(int ms)
    {
        // Runs through StringUtils.vibrate directly instead of as an action, and returns nothing
        // to the script.
        if (checkRunning(VIBRATE_LABEL))
            StringUtils.vibrate(context, (long) ms);
    }
    
    @JavascriptInterface
    public final boolean vibratePattern(String pattern)
    {
        boolean ok = false;
        
        String func = VIBRATE_PATTERN_LABEL;
        
        if (checkRunning(func))
        {
            // pattern is sent as given in slot 0.
            Action action = new Action(62);
            action.setArg(0, pattern);
            ok = send(action);
        }
        
        return ok;
    }
    
    @JavascriptInterface
    public final boolean clearKey(String package_)
    {
        boolean ok = false;
        String func = "clearKey";
        if (checkRunning(func))
        {
            // An undefined package_ is sent as empty text.
            Action action = new Action(437);
            action.setArg(0, nullIfUndefined(package_));

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean composeEmail(String to, String subject, String msg)
    {
        boolean ok = false;
        String func = "composeEmail";
        if (checkRunning(func))
        {
            // Each undefined field is sent as empty text, in slots 0 to 2.
            Action action = new Action(125);
            action.setArg(0, nullIfUndefined(to));
            action.setArg(1, nullIfUndefined(subject));
            action.setArg(2, nullIfUndefined(msg));

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean composeMMS(String to, String subject, String msg, String attach)
    {
        boolean ok = false;
        String func = "composeMMS";
        if (checkRunning(func))
        {
            // Same handling as composeEmail, with attach added in slot 3.
            Action action = new Action(111);
            action.setArg(0, nullIfUndefined(to));
            action.setArg(1, nullIfUndefined(subject));
            action.setArg(2, nullIfUndefined(msg));
            action.setArg(3, nullIfUndefined(attach));

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean composeSMS(String to, String msg)
    {
        boolean ok = false;
        String func = "composeSMS";
        if (checkRunning(func))
        {
            Action action = new Action(250);
            action.setArg(0, nullIfUndefined(to));
            action.setArg(1, nullIfUndefined(msg));
            ok = send(action);
        }
        return ok;
    }

    /**
     * Passes the value through a temporary local variable. source is stored under a fixed name,
     * and the action gets that name, the position of op in ActionSpecs.conversionFunctions, and an
     * empty slot 2. Returns the result text, or undefined when the action fails or times out.
     */
    @JavascriptInterface
    public final String convert(String source, String op)
    {
        final String failRet = "undefined";
        String ret = failRet;
        
        String func = "convert";
        
        if (checkRunning(func))
        {
            final String varName = "%rer8ewhckxke";

            localVars.putString(varName, source);
            
            int opCode = StringUtils.indexOf(op, ActionSpecs.conversionFunctions);

            Action action = new Action(596);
            action.setArg(0, varName);
            action.setArg(1, opCode);
            action.setArg(2, "");

            ret = sendForResult(action);
            if (ret == null) ret = failRet;
            
            // Removed on both success and failure, so the temporary name does not remain in the
            // locals for later actions or for the sync code.
            localVars.remove(varName);
        }
        return ret;
    }
    
    @JavascriptInterface
    public final boolean cropImage(int left, int right, int top, int bot)
    {
        boolean ok = false;
        String func = "cropImage";
        if (checkRunning(func))
        {
            // left, right, top and bottom go to slots 0 to 3 in that order; slot 3 just happens to
            // be set first.
            Action action = new Action(189);
            action.setArg(3, bot);
            action.setArg(0, left);
            action.setArg(1, right);
            action.setArg(2, top);

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean decryptDir(String path, String key, boolean removeKey)    
    {
        boolean ok = false;
        String func = "decryptDir";
        if (checkRunning(func))
        {
            // An undefined key becomes empty text, and removeKey goes to slot 2.
            Action action = new Action(429);
            action.setArg(0, path);
            action.setArg(1, nullIfUndefined(key));
            action.setArg(2, removeKey);

            ok =  send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean dpad(String mode, int count)
    {
        boolean ok = false;
        String func = "dpad";
        if (checkRunning(func))
        {
            // mode must be in ActionSpecs.dpadDirections; count goes to slot 1 as the repeat
            // number.
            int dir = StringUtils.indexOf(mode, ActionSpecs.dpadDirections);                    

            if (dir == -1)
                Logger.warn("JSI", func + ": bad dir: " + mode);
            else
            {
                Action action = new Action(701);
                action.setArg(0, dir);
                action.setArg(1, count);

                ok =  send(action);
            }           
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean dtmfVol(int vol, boolean disableDND, boolean showDisplay)
    {
        return sendWithBools(DTMF_VOL_LABEL, 309, vol, disableDND, showDisplay);
    }
    
    @JavascriptInterface
    public final boolean decryptFile(String path, String key, boolean removeKey)
    {
        boolean ok = false;
        String func = "decryptFile";
        if (checkRunning(func))
        {
            // Same slot layout as decryptDir, with a different action code.
            Action action = new Action(435);
            action.setArg(0, path);
            action.setArg(1, nullIfUndefined(key));
            action.setArg(2, removeKey);

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean createDir(String path, boolean parents, boolean as_root)
    {
        boolean ok = false;
        String func = "createDir";
        if (checkRunning(func))
        {
            // path, parents and as_root go to slots 0 to 2.
            Action action = new Action(409);

            action.setArg(0, path);
            action.setArg(1, parents);
            action.setArg(2, as_root);

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean createScene(String name)
    {
        boolean ok = false;
        String func = "createScene";
        if (checkRunning(func))
        {
            Action action = new Action(46);
            action.setArg(0, name);
                    
            ok = send(action);
        }
        return ok;
    }


    @JavascriptInterface
    public final boolean deleteDir(String path, boolean recurse, boolean as_root)
    {
        boolean ok = false;
        String func = "deleteDir";
        if (checkRunning(func))
        {
            Action action = new Action(408);
            action.setArg(0, path);
            action.setArg(1, recurse);
            action.setArg(2, as_root);

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean deleteFile(String path, int shred_passes, boolean as_root)
    {
        boolean ok = false;
        String func = "deleteFile";
        if (checkRunning(func))
        {
            // shred_passes is an int in slot 1, where deleteDir puts its recurse flag.
            Action action = new Action(406);
            action.setArg(0, path); 
            action.setArg(1, shred_passes);
            action.setArg(2, as_root);

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final void destroyScene(String name)
    {
        // The send result is discarded, and this JavaScript call returns nothing.
        if (checkRunning("destroyScene"))
        {
            Action action = new Action(49);
            
            action.setArg(0, name);

            send(action);
        }
    }
    
    @JavascriptInterface
    public final boolean disable()
    {
        // Sends a fixed action with no arguments.
        return sendNoArgs(DISABLE_LABEL, 139);
    }

    @JavascriptInterface
    public final boolean displayAutoBright(boolean on)
    {
        return sendWithBool(DISPLAY_AUTO_BRIGHT_LABEL, 808, 0, on);
    }
    
    @JavascriptInterface
    public final boolean displayAutoRotate(boolean on)
    {
        return sendWithBool(DISPLAY_AUTO_ROTATE_LABEL, 822, 0, on);
    }

    @JavascriptInterface
    public final boolean displayTimeout(int hours, int mins, int secs)
    {
        boolean ok = false;
        
        String func = DISPLAY_TIMEOUT_LABEL;
        if (checkRunning(func))
        {
            // The slots run from the smallest unit: secs in slot 0, mins in slot 1, hours in slot
            // 2.
            Action action = new Action(812);
            action.setArg(2, hours);
            action.setArg(1, mins);
            action.setArg(0, secs);
            ok = send(action);           
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean elemBackColour(String scene, String elem, String colour, String colourSel)
    {
        boolean ok = false;
        String func = "elemBackColour";
        if (checkRunning(func))
        {
            // colour and colourSel go to slots 2 and 3, each turning undefined into empty text.
            Action action = new Action(55);
            action.setArg(0, scene);
            action.setArg(1, elem);
            action.setArg(2, nullIfUndefined(colour));
            action.setArg(3, nullIfUndefined(colourSel));
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean elemBorder(String scene, String elem, int size, String colour) 
    {
        boolean ok = false;
        String func = ELEMENT_BORDER_LABEL;
        if (checkRunning(func))
        {
            // size in slot 2 and colour in slot 3; undefined colour becomes empty text.
            Action action = new Action(56);
            action.setArg(0, scene);
            action.setArg(1, elem);
            action.setArg(2, size);
            action.setArg(3, nullIfUndefined(colour));
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean elemPosition(String scene, String elem, String ori, int x, int y, int animTime)
    {
        boolean ok = false;
        String func = "elemPosition";
        if (checkRunning(func))
        {
            // ori must be exactly port (0) or land (1); anything else logs and returns false
            // without sending.
            int orient; 
            if ("port".equals(ori)) orient = 0;
            else if ("land".equals(ori)) orient = 1;
            else orient = -1;
            
            if (orient == -1)
            {
                Logger.warn("JSI", "elemPosition: bad orientation: " + ori + ", expected port or land");
            }
            else
            {
                Action action = new Action(57);
                action.setArg(0, scene);
                action.setArg(1, elem);
                action.setArg(2, orient);
                action.setArg(3, x);
                action.setArg(4, y);
                action.setArg(5, animTime);
                ok = send(action);
            }
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean elemText(String scene, String elem, String pos, String text)
    {
        boolean ok = false; 
        String func = ELEMENT_TEXT_LABEL;
        if (checkRunning(func))
        {

            // pos is looked up in ElementTextSpecs.positionNames; its index goes to slot 2 and the
            // text to slot 3.
            int alignment = StringUtils.indexOf(pos, ElementTextSpecs.positionNames); 
            if (alignment == -1)
            {
                Logger.warn("JSI", "elemText: bad pos: " + pos);
            }
            else
            {
                Action action = new Action(51);
                action.setArg(0, scene);
                action.setArg(1, elem);
                action.setArg(3, nullIfUndefined(text));
                action.setArg(2, alignment);
                ok = send(action);
            }
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean elemTextColour(String scene, String elem, String colour)
    {
        boolean ok = false;
        String func = ELEMENT_TEXT_COLOUR_LABEL;
        if (checkRunning(func))
        {
            Action action = new Action(54);
            action.setArg(0, scene);
            action.setArg(1, elem);
            action.setArg(2, nullIfUndefined(colour));
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean elemTextSize(String scene, String elem, int ptSize)
    {
        boolean ok = false;
        String func = ELEMENT_TEXT_SIZE_LABEL;
        if (checkRunning(func))
        {
            // ptSize goes to slot 2 as an int.
            Action action = new Action(71);
            action.setArg(0, scene);
            action.setArg(1, elem);
            action.setArg(2, ptSize);
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean elemVisibility(String scene, String elem, boolean visible, int animTime)
    {
        boolean ok = false;
        String func = ELEMENT_VISIBILITY_LABEL;
        if (checkRunning(func))
        {
            // visible becomes an on/off 1 or 0 in slot 2, and animTime goes to slot 3.
            Action action = new Action(65);
            action.setArg(0, scene);
            action.setArg(1, elem);
            action.setOnOffArg(2, visible ? 1 : 0);
            action.setArg(3, animTime);
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean endCall()
    {
        return sendNoArgs(END_CALL_LABEL, 733);
    }
    
    @JavascriptInterface
    public final boolean enableProfile(String profileName, boolean enable)
    {
        boolean ok = false;
        String func = ENABLE_PROFILE_LABEL;
        if (checkRunning(func))
        {
            // The flag is sent as the int 1 or 0 in slot 1, not as a boolean argument.
            Action action = new Action(159);
            action.setArg(0, nullIfUndefined(profileName));
            action.setArg(1, enable ? 1 : 0);
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean encryptDir(String path, String key, boolean delOnDecrypt, boolean reversible)
    {
        boolean ok = false;
        String func = ENCRYPT_DIR_LABEL;
        if (checkRunning(func))
        {
            // Slots follow the parameter order: path 0, key 1, delOnDecrypt 2, reversible 3, even
            // though slot 3 is set first.
            Action action = new Action(428);
            action.setArg(0, path);
            action.setArg(1, nullIfUndefined(key));
            action.setArg(3, reversible);
            action.setArg(2, delOnDecrypt);
            ok =  send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean encryptFile(String path, String key, boolean delOnDecrypt, boolean reversible)
    {
        boolean ok = false;
        String func = ENCRYPT_FILE_LABEL;
        if (checkRunning(func))
        {
            // Same slot layout as encryptDir, with a different action code.
            Action action = new Action(434);
            action.setArg(0, path);
            action.setArg(1, nullIfUndefined(key));
            action.setArg(3, reversible);
            action.setArg(2, delOnDecrypt);

            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean enterKey(String pk, String ipk, boolean nobadpass, boolean timeoutPass, String dialogTitle, String condMessage, int timeoutSecs)
    {
        boolean ok = false; 
        String func = "enterKey";
        if (checkRunning(func))
        {

            // timeoutSecs must be 1 to 600; outside that range a warning is logged and nothing is
            // sent.
            if (timeoutSecs > 600)
            {
                Logger.warn("JSI", "enterKey: max timeout is 600");
            }
            else if (timeoutSecs <= 0)
            {
                Logger.warn("JSI", "enterKey: min timeout is 1");
            }
            else
            {
                Action action = new Action(436);
                action.setArg(0, nullIfUndefined(pk));
                action.setArg(1, nullIfUndefined(ipk));
                action.setArg(2, nobadpass);
                // timeoutPass goes to slot 6, after the text and timeout slots 3 to 5.
                action.setArg(6, timeoutPass);

                action.setArg(3, nullIfUndefined(dialogTitle));
                action.setArg(4, nullIfUndefined(condMessage));
                action.setArg(5, timeoutSecs);

                // The reply wait is the timeout plus 2 s, so 30 gives 32000 ms, letting a dialog
                // that runs its full time finish before sendAction gives up.
                long waitms = (timeoutSecs+2)*1000L; 
                
                ok = sendWithTimeout(action, waitms);
            }
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean filterImage(String mode, int level)
    {
        boolean ok = false;
        String func = "filterImage";
        if (checkRunning(func))
        {
            // mode must be in ActionSpecs.colourNames; level goes to slot 1.
            int type = StringUtils.indexOf(mode, ActionSpecs.colourNames);                    

            if (type == -1)
                Logger.warn("JSI", func + ": bad mode: " + mode);
            else
            {
                Action action = new Action(185);
                action.setArg(0, type);
                action.setArg(1, level);

                ok = send(action);
            }
        }
        return ok;
    }

    @JavascriptInterface
    public final void flash(String msg)
    {
        // Shown directly as a short toast on the context instead of as an action; returns nothing.
        if (checkRunning("flash"))
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public final void flashLong(String msg)
    {
        // Same as flash, but uses the long toast duration.
        if (checkRunning("flashLong"))
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show(); 
    }

    @JavascriptInterface
    public final boolean flipImage(boolean horizontal)
    {
        boolean ok = false;
        String func = "flipImage";
        if (checkRunning(func))
        {
            Action action = new Action(190);
            // horizontal true sends 0, and false sends 1.
            action.setArg(0, horizontal ? 0 : 1);

            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final String global(String name)
    {
        // Returns a global variable's value, adding % when it is missing. A local name gives the
        // text undefined with a warning, and so does a call made after stopping.
        String value = "undefined";
        String func = "global";
    
        if (checkRunning(func))
        {
            if (!name.startsWith("%"))
                name = '%' + name;
            
            if (!VariableResolver.isLocal(name))
                value = VariableResolver.getGlobalValue(context, name);
            else
                Logger.warn("JSI", func + ": ignoring local var " + name);
        }
    
        return value;
    }

    @JavascriptInterface
    public final void goHome(int num)
    {
        if (checkRunning("goHome"))
        {
            // num goes to slot 0; the send result is discarded.
            Action action = new Action(25);
            action.setArg(0, num);

            send(action);
        }
    }
    
    @JavascriptInterface
    public final boolean haptics(boolean on)
    {
        // On/off flag in slot 0.
        return sendWithBool(HAPTICS_LABEL, 177, 0, on);
    }
    
    @JavascriptInterface
    public final void hideScene(String name)
    {
        if (checkRunning("hideScene"))
        {
            // name goes to slot 0; the send result is discarded.
            Action action = new Action(48);
    
            action.setArg(0, name);

            send(action);
        }
    }
    
    @JavascriptInterface
    public final String listFiles(String path, boolean asRoot)
    {
        // Unlike readFile, an empty or failed result returns null rather than the text undefined.
        // Slots 1 and 4 are sent empty and slot 3 false.
        String tag = "listFiles";
        
        if (checkRunning(tag))
        {
            Action action = new Action(412);
            
            action.setArg(0, path);
            action.setArg(1, "");
            action.setArg(2, asRoot);
            action.setArg(3, false);
            action.setArg(4, "");            
            
            String value = sendForResult(action);
            if (!TextUtils.isEmpty(value))
                return value;
        }
                
        return null;
    }
    
    @JavascriptInterface
    public final boolean loadApp(String name, String var, boolean ica)
    {
        // Finds the app by exact package name first and then by exact label, in the list AppSelect
        // returns. With no match, or no list at all, it returns false without sending.
        if (checkRunning("loadApp"))
        {
            List<AppEntry> entries = AppSelect.getAppEntries(context, context.getPackageManager(), true);
            
            AppEntry entry = null, exactEntry = null;
    
            if (!StringUtils.isEmpty(entries))
            {
                for (AppEntry e: entries)
                    if (e.packageName.equals(name))
                    {
                        exactEntry = e;
                        break;
                    }
                
                if (exactEntry == null)
                {
                    for (AppEntry e: entries)
                    {
                        if (e.label != null && e.label.equals(name))
                        {
                            entry = e;
                            break;
                        }
                    }
                } 
                else entry = exactEntry;
            }
            else
            {
                Logger.error("JSI", "no app list");
                entry = null;
            }
            
            if (entry != null)
            {
                Action action = new Action(20);
                action.setAppArg(0, entry.packageName, entry.className, entry.label);
                action.setArg(1, nullIfUndefined(var));
                action.setArg(2, ica);
    
                return send(action);
            }
            else return false;
        }
        else return false;
    }
    
    @JavascriptInterface
    public final boolean loadImage(String filename)
    {
        boolean ok = false;
        
        String func = "loadImage";
        
        if (checkRunning(func))
        {
            ImageSpec image = new ImageSpec();
            
            String uriText = filename.startsWith(File.separator) ? "file://" + filename : filename;
            
            context.getContentResolver();
            
            // Sends only when ImageSpec accepts the URI; otherwise it returns false.
            if (image.setFromUri(Uri.parse(uriText)))
            {
                Action action = new Action(188);
                action.setImageArg(0, image);
                ok = send(action);
            }
        }
        
        return ok;
    }
    
    @JavascriptInterface
    public final String local(String name)
    {
        // Reads a local variable by name or reference, adding % when it is missing. %caller
        // returns the caller text, and other names are resolved to their bundle key first. Global
        // names, unset keys and calls after stopping give the text undefined.
        String value = "undefined";

        String func = "local";

        if (checkRunning(func))
        {
            if (!name.startsWith("%"))
                name = '%' + name;                    
            
            if (VariableResolver.isNameOrReference(name) && VariableResolver.isLocal(name))
            {
                if (name.equals("%caller"))
                    value = caller;
                else
                {
                    String key = VariableResolver.resolveLocalName(context, name, localVars, "js/local");
                    if (localVars.containsKey(key))
                        value = localVars.getString(key);
                }
            }
            else
                Logger.warn("JSI", func + ": ignoring global var " + name);
        }
        
        return value;
    }
    
    
    @JavascriptInterface
    public final boolean lock(String pass, String oldPass, boolean lockPhysical, boolean seperateLockString, boolean settings, String pkgPass, String dialogMessage)
    {
        boolean ok = false;
        String tag = LOCK_LABEL;
        if (checkRunning(tag))
        {
            // oldPass goes to slot 1 as given; the other text fields turn undefined into empty
            // text.
            Action action = new Action(15);
            action.setArg(0, nullIfUndefined(pass));  
            action.setArg(1, oldPass);
            action.setArg(2, lockPhysical);
            action.setArg(3, seperateLockString);
            action.setArg(4, settings);
            action.setArg(5, nullIfUndefined(pkgPass));
            action.setArg(6, nullIfUndefined(dialogMessage));

            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean mediaControl(String mode)
    {
        boolean ok = false;
        
        String func = MEDIA_CONTROL_LABEL;
        if (checkRunning(func))
        {
            // mode must be in ActionSpecs.mediaKeyActions, and its position is sent in slot 0.
            int key = StringUtils.indexOf(mode, ActionSpecs.mediaKeyActions);                

            if (key == -1)
                Logger.warn("JSI", func + ": unknown action: " + mode);
            else
            {
                Action action = new Action(443);
                action.setArg(0, key);
                ok =  send(action);
            }
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean mediaVol(int vol, boolean disableDND, boolean showDisplay)
    {
        return sendWithBools(MEDIA_VOL_LABEL, 307, vol, disableDND, showDisplay);
    }
    
    @JavascriptInterface
    public final boolean micMute(boolean on)
    {
        return sendWithBool(MIC_MUTE_LABEL, 301, 0, on);
    }

    @JavascriptInterface
    public final boolean mobileData(boolean on)
    {
        return sendWithBool(MOBILE_DATA_LABEL, 433, 0, on);
    }
    
    @JavascriptInterface
    public final boolean musicBack(int seconds)
    {
        boolean ok = false;
        
        String func = MUSIC_BACK_LABEL;
        if (checkRunning(func))
        {
            // seconds goes to slot 0.
            Action action = new Action(453);
            action.setArg(0, seconds);
            ok =  send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean musicPlay(String path, int offsetSecs, boolean loop, String stream)
    {
        boolean ok = false;
    
        String func = MUSIC_PLAY_LABEL;
        if (checkRunning(func))
        {
            // stream falls back to media when undefined. An unknown name also falls back to media,
            // with a warning.
            int streamIndex = streamIndex(func, "media", stream);
                 
            if (streamIndex != -1)
            {
                Action action = new Action(445);
                action.setArg(0, path);
                action.setArg(1, offsetSecs);
                action.setArg(2, loop);
                action.setArg(3, streamIndex);
                    
                ok = send(action);
            }           
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean musicSkip(int numForward)
    {
        boolean ok = false;
        
        String func = MUSIC_SKIP_LABEL;
        if (checkRunning(func))
        {
            // numForward goes to slot 0.
            Action action = new Action(451);
            action.setArg(0, numForward);
            ok =  send(action);
        }
        return ok;
    }
    
    
    @JavascriptInterface
    public final boolean musicStop()
    {
        boolean ok = false;
        
        String func = MUSIC_STOP_LABEL;
        if (checkRunning(func))
        {
            // Slot 0 is fixed at false.
            Action action = new Action(449);
            boolean pause = false;
            action.setArg(0, pause);
            ok =  send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean nightMode(boolean on)
    {
        return sendWithBool(NIGHT_MODE_LABEL, 989, 0, on);
    }
    
    @JavascriptInterface
    public final boolean notificationVol(int vol, boolean disableDND, boolean showDisplay)
    {
        return sendWithBools(NOTIFICATION_VOL_LABEL, 305, vol, disableDND, showDisplay);
    }
    
    @JavascriptInterface
    public final boolean performTask(String task, int priority, String par1, String par2)
    {
        boolean ok = false;
        String func = PERFORM_TASK_LABEL;
        if (checkRunning(func))
        {
            // Slot 5 is fixed at false. priority goes to slot 1 and the two parameters to slots 2
            // and 3, each turning undefined into empty text.
            Action action = new Action(130);
            action.setArg(5, false);
            action.setArg(0, task);
            action.setArg(1, priority);
            action.setArg(2, nullIfUndefined(par1));
            action.setArg(3, nullIfUndefined(par2));
            
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface 
    public final boolean popup(String title, String text, boolean noBack, String uri, String tag, int timeoutSecs)
    {
        boolean ok = false;
        String func = POPUP_LABEL;
        if (checkRunning(func))
        {
    
            // timeoutSecs must be 1 to 600, and the reply wait is the timeout plus 2 s, as in
            // enterKey. noBack goes to slot 5 and the timeout to slot 4.
            if (timeoutSecs > 600)
            {
                Logger.warn("JSI", "popup: max timeout is 600");
            }
            else if (timeoutSecs <= 0)
            {
                Logger.warn("JSI", "popup: min timeout is 1");
            }
            else
            {
                Action action = new Action(550);

                action.setArg(0, nullIfUndefined(title));
                action.setArg(1, nullIfUndefined(text));
                action.setArg(2, nullIfUndefined(uri));
                action.setArg(3, nullIfUndefined(tag));

                action.setArg(5, noBack);
                action.setArg(4, timeoutSecs);

                long waitms = (timeoutSecs+2)*1000L; 
                
                ok = sendWithTimeout(action, waitms);                
            }
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean pulse(boolean on)
    {
        return sendWithBool(PULSE_LABEL, 259, 0, on);
    }
        
    @JavascriptInterface
    public final boolean profileActive(String profileName)
    {
        // Compares profileName with the name of each currently active profile and returns true at
        // the first match; no action is sent.
        boolean active = false;
        
        String func = PROFILE_ACTIVE_LABEL;
        if (checkRunning(func))
        {
            TaskerData dm = TaskerData.getInstance(context);
            int[] ids = MonitorService.getActiveProfileIds();
            int count = ids.length;            
            
            for (int pi = 0; pi < count; pi++)
                if (profileName.equals(dm.getProfileName(ids[pi])))
                    return true;
        }
        
        return active;
    }

    
    
    @JavascriptInterface
    public final boolean getLocation(String src, boolean track, int timeoutSecs)
    {
        boolean ok = false;
        String func = GET_LOCATION_LABEL;
        if (checkRunning(func))
        {
            int si = sourceIndex(func, src);
            // A timeout outside 1 to the option maximum is replaced by the option minimum. The
            // reply wait is that timeout plus 2 s, so 30 s waits 32000 ms. An unknown source
            // returns false without sending.
            timeoutSecs = clamp(timeoutSecs, 1, ActionSpecs.getOptionMax(902, 1), ActionSpecs.getOptionMin(902, 1));
           
            if (si != -1)
            {
                Action action = new Action(902);
                action.setArg(0, si);
                action.setArg(1, timeoutSecs);
                action.setArg(3, track);
                // Slot 2 is fixed at false, and track goes to slot 3.
                action.setArg(2, false);
                    
                ok = sendWithTimeout(action, (timeoutSecs+2)*1000L);
            }           
        }
        return ok;
    }

    @JavascriptInterface
    public final String getVoice(String title, String model, int timeoutSecs)
    {
        // model must be free (0) or web (1), tested the same way as sourceIndex, and slot 3 is
        // fixed at 20. Waits timeoutSecs plus 2 s and returns the result text, or undefined on a
        // bad model, a failure, a timeout, or after stopping.
        String func = "getVoice";

        int modelIndex = -1;
        if (checkRunning(func))
        {
            if ("free".matches(model)) modelIndex = 0;
            else if ("web".matches(model)) modelIndex = 1;
            else Logger.warn("JSI", func + ": bad model: " + model);
            
            if (modelIndex != -1)
            {
                Action action = new Action(903);
                action.setArg(0, nullIfUndefined(title));
                action.setArg(1, modelIndex);
                action.setArg(3, 20);
                action.setArg(4, timeoutSecs);

                long waitms = (timeoutSecs+2)*1000L; 
                String result = sendAction(action, waitms, false);

                if (result != null)
                    return result;
            }            
        }
        
        return "undefined";
    }
    
    @JavascriptInterface
    public final boolean saveImage(String path, int quality, boolean deleteFromMemory)
    {
        boolean ok = false;
        
        String func = "saveImage";

        if (checkRunning(func))
        {
            // path, quality and deleteFromMemory go to slots 0 to 2.
            Action action = new Action(187);
            action.setArg(0, path);
            action.setArg(1, quality);
            action.setArg(2, deleteFromMemory);
            ok = send(action);
        }            
            
        return ok;
    }

    @JavascriptInterface
    public final boolean takePhoto(int camera, String filename, String tempFileSpec, boolean addToGallery)
    {
        boolean ok = false;
        String func = TAKE_PHOTO_LABEL;
        if (checkRunning(func))
        {
            // Only camera, filename, tempFileSpec and addToGallery come from the script. Quality
            // 0, no preview, and auto in slots 6 to 8 are fixed.
            Action action = new Action(101);
            action.setArg(0, camera);
            action.setArg(1, filename);
            
            int quality = 0;
            boolean showPreview = false;
            action.setArg(2, quality);
            action.setArg(3, addToGallery);
            action.setArg(4, showPreview);
            action.setArg(5, tempFileSpec);

            action.setArg(6, "auto");            
            action.setArg(7, "auto");            
            action.setArg(8, "auto");            

            ok = send(action);
        }
        return ok;
    }
        
    @JavascriptInterface
    public final boolean reboot(String how)
    {
        boolean ok = false;
        String func = "reboot";
        if (checkRunning(func))
        {
            // undefined means normal. The mode's position in ActionSpecs.rebootModes is sent, and
            // an unknown mode logs and returns false.
            if ("undefined".equals(how))
                how = "normal";
            int ri = StringUtils.indexOf(how, ActionSpecs.rebootModes);
            if (ri == -1)
                Logger.warn("JSI", func + ": bad type: " + how);
            else
            {
                Action action = new Action(59);
                action.setArg(0, ri);
                ok = send(action);
            }    
        }
        return ok;
    }

    @JavascriptInterface
    public final String readFile(String filename)
    {
        // Returns the file text from the action result, or the text undefined when the action
        // fails, times out, or the script is stopping.
        String failRet = "undefined";
        String ret = failRet;
        String func = "readFile";
        
        if (checkRunning(func))
        {
            Action action = new Action(417);
            
            action.setArg(0, filename);
            action.setArg(1, "");
            
            ret = sendForResult(action);
            if (ret == null) ret = failRet;
        }
        
        return ret;
    }
    
    
    @JavascriptInterface
    public final boolean resizeImage(int width, int height)
    {
        boolean ok = false;
        String func = "resizeImage";
        if (checkRunning(func))
        {
            // width and height go to slots 0 and 1.
            Action action = new Action(193);
            action.setArg(0, width);
            action.setArg(1, height);

            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean ringerVol(int vol, boolean disableDND, boolean showDisplay)
    {
        // Volume in slot 0 and the two flags in slots 1 and 2, as for the other volume functions.
        return sendWithBools(RINGER_VOL_LABEL, 304, vol, disableDND, showDisplay);
    }

    @JavascriptInterface
    public final boolean rotateImage(String mode, int angle)
    {
        boolean ok = false;
        String func = "rotateImage";
        if (checkRunning(func))
        {
            // mode left sends 1 and right sends 0.
            int idir;
            if ("left".equals(mode)) idir = 1;
            else if ("right".equals(mode)) idir = 0;
            else
            {
                Logger.warn("JSI", func + ": bad dir: " + mode);
                idir = -1; 
            }
            
            // angle is converted to text and looked up in ActionSpecs.rotationAngles, so only
            // listed values are accepted. Either lookup failure logs and returns false.
            int iAngle = StringUtils.indexOf(String.valueOf(angle), ActionSpecs.rotationAngles);                    

            if (iAngle == -1)
                Logger.warn("JSI", func + ": bad degree spec: " + angle);
            else if (idir != -1)
            {
                Action action = new Action(191);
                action.setArg(0, idir);
                action.setArg(1, iAngle);
                ok = send(action);
            }
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean say(String phrase, String engine, String voice, String stream, int pitch, int speed, boolean waitFinish, boolean networkFail)
    {
        boolean ok = false;
        String func = SAY_LABEL;

        if (checkRunning(func))
        {
            // Fills defaults before sending: the media stream, the engine named default, and the
            // default locale's language as the voice, with the configuration locale used when that
            // language is empty. pitch and speed outside 0 to their option maximum become the
            // option minimum.
            int streamIndex = streamIndex(func, "media", stream);
                
            if (streamIndex != -1)
            {
                pitch = clamp(pitch, 0, ActionSpecs.getOptionMax(559, 3), ActionSpecs.getOptionMin(559, 3));
                speed = clamp(speed, 0, ActionSpecs.getOptionMax(559, 4), ActionSpecs.getOptionMin(559, 4));
    
                if ("undefined".equals(engine))
                    engine = "default";
                
                if ("undefined".equals(voice))
                {
                    voice = Locale.getDefault().getLanguage();
                    if (TextUtils.isEmpty(voice))
                        voice = context.getResources().getConfiguration().locale.getLanguage();
                }
    
                Action action = new Action(559);
                action.setArg(0, phrase);
                
                // Engine and voice travel as one text joined by a colon, e.g. default:en.
                action.setArg(1, engine + ":" + voice);
                action.setArg(2, streamIndex);
                action.setArg(3, pitch);
                action.setArg(4, speed);
                
                action.setArg(6, networkFail);
                action.setArg(5, waitFinish);
                // Slot 7 is fixed at false; waitFinish goes to slot 5 and networkFail to slot 6.
                action.setArg(7, false);
                
                ok = send(action);
            }
        }
        return ok;
    }

    
    @JavascriptInterface
    public final boolean scanCard(String title)
    {
        boolean ok = false;
        String func = "scanCard";
        if (checkRunning(func))
        {
            Action action = new Action(459);
            action.setArg(0, nullIfUndefined(title));
            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean sendIntent(String action, String target, String pkg, String cls, String cat, String data, String mime,
                                   String[] extras)
    {
        // Maps cat and target to indices, takes up to three extras, and sends all text fields with
        // undefined turned into empty text. An empty cat means index 0; a bad cat or target logs
        // and returns false.
        boolean ok = false;
        
        String func = SEND_INTENT_LABEL;
        
        if (checkRunning(func))
        {
            String catu = nullIfUndefined(cat);
            
            int catIndex = -1;
            if (catu.length() == 0)
                catIndex = 0;
            else
            {
                String cats[] = ResourceArrays.getStringArray(this.context, 35);
                for (int ci = 0; ci < cats.length; ci++)
                {
                    // Each category name is lowercased and stripped of whitespace before the
                    // comparison, so an entry written as Some Name matches the script text
                    // somename.
                    String compVal = cats[ci].toLowerCase().replaceAll("\\s*", "");
                    if (compVal.equals(catu))
                    {
                        catIndex = ci;
                        break;
                    }
                }
            }
            String extra1 = "", extra2 = "", extra3 = "";
            // Extras fill slots 4 to 6 in order. Missing extras stay empty, and a fourth or later
            // extra is logged and dropped.
            if (!StringUtils.isEmpty(extras))
            {
                extra1 = extras[0];
                if (extras.length > 1)
                {
                    extra2 = extras[1];

                    if (extras.length > 2)
                    {
                        extra3 = extras[2];

                        if (extras.length > 3)
                        {
                            Logger.warn("JSI", func + ": ignoring > 3 extras");
                        }
                    }
                }
                
            }
            int compIndex = StringUtils.indexOf(target, ActionSpecs.componentTypes);

            if (catIndex == -1)
                Logger.warn("JSI", func + ": bad cat: " + catu);
            else if (compIndex == -1)
                Logger.warn("JSI", func + ": bad target: " + target);
            else
            {
                Action a = new Action(877);
                a.setArg(0, nullIfUndefined(action));
                a.setArg(7, nullIfUndefined(pkg));
                a.setArg(8, nullIfUndefined(cls));
                a.setArg(9, compIndex);
                a.setArg(1, catIndex);
                a.setArg(3, nullIfUndefined(data));
                a.setArg(2, nullIfUndefined(mime));
                a.setArg(4, nullIfUndefined(extra1));
                a.setArg(5, nullIfUndefined(extra2));
                a.setArg(6, nullIfUndefined(extra3));
                ok = send(a);
            }
        }
        return ok;        
    }

    @JavascriptInterface
    public final boolean sendSMS(String to, String text, boolean showDisplay)
    {
        boolean ok = false;
        String func = SEND_SMS_LABEL;
        if (checkRunning(func))
        {
            // to goes to slot 0, text to slot 1 and showDisplay to slot 2.
            Action action = new Action(41);
            action.setArg(1, text);
            action.setArg(0, to);
            action.setArg(2, showDisplay);
            
            ok =  send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean setAirplaneRadios(String radiosString)
    {
        // Parses a comma-separated list, and each known name sets its own slot to true: bluetooth
        // 0, cell 1, nfc 2, wifi 3, wimax 4. Blank entries are skipped, so an empty string sends
        // the action with no slot set. Any unknown name makes the whole call return false without
        // sending.
        boolean ok = false;
        String func = SET_AIRPLANE_RADIOS_LABEL;
        if (checkRunning(func))
        {
            Action action = new Action(323);
        
            String[] radios = radiosString.split(",");
            
            ok = true;
            
            if (!StringUtils.isEmpty(radios))
            {
                for (String s: radios)
                {
                    s = s.trim();
                    
                    if (TextUtils.isEmpty(s))
                        continue;
                        
                    if (s.equals("bluetooth"))
                    {
                        action.setArg(0, true);
                    }
                    else if (s.equals("wimax"))
                    {
                        action.setArg(4, true);
                    }
                    else if (s.equals("wifi"))
                    {
                        action.setArg(3, true);
                    }
                    else if (s.equals("nfc"))
                    {
                        action.setArg(2, true);
                    }
                    else if (s.equals("cell"))
                    {
                        action.setArg(1, true);
                    }
                    else
                    {
                        Logger.warn("JSI", "unknown radio: " + s);
                        ok = false;
                    }
                }
            }
            if (ok)
                ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean setAirplaneMode(boolean on)
    {
        // On/off flag in slot 0.
        return sendWithBool(SET_AIRPLANE_MODE_LABEL, 333, 0, on);
    }

    @JavascriptInterface
    public final boolean setAlarm(int hour, int minute, String message, boolean confirm)
    {
        boolean ok = false;
        String func = SET_ALARM_LABEL;
        if (checkRunning(func))
        {
            // hour and minute go to slots 0 and 1, the message to slot 2 (undefined becomes
            // empty), and confirm to slot 3.
            Action action = new Action(566);
            action.setArg(2, nullIfUndefined(message));
            
            action.setArg(0, hour);
            action.setArg(1, minute);
            action.setArg(3, confirm);

            ok =  send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean setAutoSync(boolean set)
    {
        return sendWithBool(SET_AUTO_SYNC_LABEL, 331, 0, set);
    }
    
    @JavascriptInterface
    public final boolean setBT(boolean onOrOff)
    {
        return sendWithBool(SET_BT_LABEL, 294, 0, onOrOff);
    }

    @JavascriptInterface
    public final boolean setBTID(String bt_id)
    {
        boolean ok = false;
        String func = SET_BT_ID_LABEL;
        if (checkRunning(func))
        {
            // An undefined id is sent as empty text.
            Action action = new Action(295);
            action.setArg(0, nullIfUndefined(bt_id));
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean setClip(String text, boolean appendWithNewline)
    {
        boolean ok = false;
        String func = SET_CLIP_LABEL;
        if (checkRunning(func))
        {
            // text goes to slot 0 as given, and appendWithNewline to slot 1.
            Action action = new Action(105);
            action.setArg(0, text);
            action.setArg(1, appendWithNewline);
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final void setGlobal(String name, String val)
    {
        // Adds the % prefix when it is missing, then writes only names that VariableResolver
        // accepts as both valid and global. Invalid or local names are logged and ignored, and
        // nothing is returned to the script.
        if (checkRunning("setGlobal"))
        {
            if (!name.startsWith("%"))
                name = "%" + name;
            if (!VariableResolver.isValidName(name))
                Logger.warn(tag, "setGlobal: ignoring invalid varname " + name);
            else if (!VariableResolver.isLocal(name))
            {
                Logger.log(tag, "setGlobal: " + name + "->" + val);
                VariableResolver.setGlobalValue(context, name, val, "setGlobal");
            }
            else
                Logger.warn(tag, "setGlobal: ignoring local var " + name);
        }
    }
    
    @JavascriptInterface
    public final boolean setKey(String package_, String key)
    {
        boolean ok = false;
        String func = "setKey";
        if (checkRunning(func))
        {
            // package_ and key each turn undefined into empty text.
            Action action = new Action(423);
            action.setArg(0, nullIfUndefined(package_));
            action.setArg(1, nullIfUndefined(key));

            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final void setLocal(String name, String val)
    {
        // Stores a value in the local bundle under the key the name resolves to, which can differ
        // from the name when it is a reference. The sync code from wrapScript calls this when a
        // script ends. Bad or global names are logged and ignored.
        if (!checkRunning("setLocal"))
            return;
        
        if (!name.startsWith("%"))
            name = "%" + name;
        if (VariableResolver.isNameOrReference(name) && VariableResolver.isLocal(name))
        {
            String key = VariableResolver.resolveLocalName(context, name, localVars, "js/setlocal");
            
            Logger.log(tag, "setLocal: " + key + "->" + val);

            localVars.putString(key, val);
        }
        else
            Logger.warn("JSI", "setLocal: bad local var name or reference: " + name);
    }

    @JavascriptInterface
    public final boolean setWallpaper(String path)
    {
        boolean ok = false;
        String func = SET_WALLPAPER_LABEL;
        if (checkRunning(func))
        {
            // An undefined path is sent as empty text.
            Action action = new Action(109);
            action.setArg(0, nullIfUndefined(path));
            ok = send(action);
        }
        return ok;
    }

    
    @JavascriptInterface
    public final boolean setWifi(boolean set)   
    {
        // On/off flag in slot 0.
        return sendWithBool(SET_WIFI_LABEL, 425, 0, set);
    }

    @JavascriptInterface 
    public final boolean settings(String type)   
    {
        // Finds an action by comparing type with each action name in one ActionSpecs group, after
        // lowercasing, removing whitespace, and removing the first occurrence of settings; a name
        // such as Abc Settings compares as abc. Sends the matching action with no arguments, or
        // logs and returns false when none matches.
        boolean ok = false;
        String func = "settings";
        if (checkRunning(func))
        {
            final int typeParamIndex = 2;
            
            int count = ActionSpecs.indexOfCodeInList(30);
            int size = ActionSpecs.getGroupSize(count, typeParamIndex);
            
            int actCode = -1;
            
            for (int i = 0; i < size; i++)
            {
                int code = ActionSpecs.getActionCodeAt(count, i, typeParamIndex);
                
                String titleFull = ActionSpecs.getActionName(code);
                
                String title = titleFull.toLowerCase().replaceAll("\\s*", "").replaceFirst("settings", "");
                
                if (title.equals(type))
                {
                    actCode = code;
                    break;
                }
            }
            
            if (actCode == -1)
            {
                Logger.warn("JSI", func + ": unknown settings: " + type);
            }
            else
            {
                Action action = new Action(actCode);
                ok = send(action);
            }
        }
        return ok;
    }

    @JavascriptInterface 
    public final String shell(String script, boolean asRoot, int maxTimeS)
    {
        // Sends maxTimeS as the command's time limit in slot 1 and waits maxTimeS plus 2 s for the
        // reply, so 10 gives 12000 ms. Returns the result text, or undefined on failure.
        String failRet = "undefined";
        String ret = failRet;
        String func = "shell";
        
        if (checkRunning(func))
        {
            Action action = new Action(123);
            
            action.setArg(1, maxTimeS);
            action.setArg(0, script);
            action.setArg(2, asRoot);
            action.setArg(3, "");
            
            long waitms = (maxTimeS+2)*1000L;
             
            ret = sendAction(action, waitms, false);
            if (ret == null) ret = failRet;
        }
        
        return ret;
    }
    
    @JavascriptInterface
    public final boolean showScene(String scene, String type, int hPos, int vPos, boolean showStatusBar, boolean noDismiss)
    {
        // Offsets must lie in -100..100 and are sent shifted by 100, so -30 is sent as 70 and 100
        // as 200. The type is looked up in SceneDisplaySpecs.displayTypeNames. Slot 6 gets the
        // inverse of noDismiss, and slot 4 is left unset.
        boolean ok = false;
        String func = SHOW_SCENE_LABEL;
        if (checkRunning(func))
        {
            int typei = StringUtils.indexOf(type, SceneDisplaySpecs.displayTypeNames);
            
            if (hPos < -100 || hPos > 100)
            {
                Logger.warn(tag, func + ":bad hOffset: " + hPos);
            }
            else if (vPos < -100 || vPos > 100)
            {
                Logger.warn(tag, func + ":bad vOffset: " + vPos);
            }
            else if (typei == -1)
            {
                Logger.warn(tag, func + ":bad display type: " + type);
            }
            else
            {
                Action action = new Action(47);
                action.setArg(0, scene);
                action.setArg(1, typei);
                action.setArg(2, hPos+100);
                action.setArg(3, vPos+100);
                action.setArg(5, showStatusBar);
                action.setArg(6, !noDismiss);
    
                ok = send(action);
            }
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean silentMode(String mode)
    {
        // off maps to 0, vibrate to 1 and on to 2; anything else logs and returns false.
        boolean ok = false;
        String func = SILENT_MODE_LABEL;
        if (checkRunning(func))
        {
            int index = mode.equals("off") ? 0 : -1;
            if (mode.equals("vibrate")) index = 1;
            if (mode.equals("on")) index = 2;
            
            if (index == -1)
                Logger.warn("JSI", func + ": bad mode: " + mode);
            else
            {
                Action action = new Action(310);
                action.setArg(0, index);
                ok = send(action);
            }
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean sl4a(String script, boolean isFilename)
    {
        // Sends the script text, the isFilename flag, and an empty slot 2.
        boolean ok = false;
        String func = SL4A_LABEL;
        if (checkRunning(func))
        {
            Action action = new Action(112);
            action.setArg(0, script);
            action.setArg(1, isFilename);
            action.setArg(2, "");
            
            ok = send(action);
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean shutdown()   
    {
        // Same as reboot('shutdown'), so it succeeds only if shutdown is one of
        // ActionSpecs.rebootModes.
        return reboot("shutdown");
    }

    @JavascriptInterface
    public final boolean soundEffects(boolean set)
    {
        // On/off flag in slot 0.
        return sendWithBool(SOUND_EFFECTS_LABEL, 136, 0, set);
    }
    
    @JavascriptInterface
    public final boolean speakerphone(boolean on)
    {
        return sendWithBool(SPEAKERPHONE_LABEL, 254, 0, on);
    }
    
    @JavascriptInterface
    public final boolean statusBar(boolean on)
    {
        return sendWithBool(STATUS_BAR_LABEL, 512, 0, on);
    }

    @JavascriptInterface
    public final boolean stayOn(String mode)
    {
        // never maps to 0, ac to 1, usb to 2 and any to 3. The action is created before the check
        // and is simply not sent when the mode is bad.
        boolean ok = false;
        String func = STAY_ON_LABEL;
        
        if (checkRunning(func))
        {
            Action action = new Action(820);
    
            int index = ("never".equals(mode)) ? 0 : -1;
            if ("ac".equals(mode)) index = 1;
            if ("usb".equals(mode)) index = 2;
            if ("any".equals(mode)) index = 3;
            
            if (index == -1)
                Logger.warn("JSI", "stayOn: bad mode: " + mode);
            else
            {
                action.setArg(0, index);
                ok = send(action);
            }
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean stopLocation(String src)
    {
        // src goes through sourceIndex; an unknown source returns false without sending.
        boolean ok = false;
        String func = STOP_LOCATION_LABEL;
        if (checkRunning(func))
        {
            int si = sourceIndex(func, src);
            
            if (si != -1)
            {
                Action action = new Action(901);
                
                action.setArg(0, si);
                
                ok = send(action);
            }
        }
        return ok;
    }

    @JavascriptInterface
    public final boolean systemLock()
    {
        // Sends a fixed action with no arguments.
        return sendNoArgs(SYSTEM_LOCK_LABEL, 16);
    }
    
    @JavascriptInterface
    public final boolean systemVol(int vol, boolean disableDND, boolean showDisplay)
    {
        return sendWithBools(SYSTEM_VOL_LABEL, 308, vol, disableDND, showDisplay);
    }
    
    @JavascriptInterface
    public final boolean takeCall()
    {
        return sendNoArgs(TAKE_CALL_LABEL, 731);
    }
    
    @JavascriptInterface
    public final boolean taskRunning(String name)
    {
        // True when name exactly equals one of the running task names from ExecuteService; no
        // action is sent.
        String func = TASK_RUNNING_LABEL;
        if (checkRunning(func))
            return ExecuteService.getRunningTaskNames().contains(name);
        else
            return false;
    }
    
    @JavascriptInterface
    public final boolean type(String text, int count)
    {
        boolean ok = false;
        String func = "type";
        if (checkRunning(func))
        {
            // text goes to slot 0 and count, the repeat number, to slot 1.
            Action action = new Action(702);
            action.setArg(0, text);
            action.setArg(1, count);
            
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean usbTether(boolean on)
    {
        return sendWithBool(USB_TETHER_LABEL, 114, 0, on);
    }

    @JavascriptInterface
    public final boolean unzip(String filename, boolean deleteOriginalOnSuccess)
    {
        boolean ok = false;
        String func = UNZIP_LABEL;
        if (checkRunning(func))
        {
            // filename goes to slot 0 and the delete flag to slot 1.
            Action action = new Action(422);
            action.setArg(0, filename);
            action.setArg(1, deleteOriginalOnSuccess);
            ok = send(action);
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean wait(int ms)
    {
        boolean ok = false;
        String func = "wait";
        // Splits ms into days, hours, minutes, seconds and remaining ms for the action's five
        // slots, then waits the full length plus a margin. 3723500 ms gives 1 h, 2 min, 3 s and
        // 500 ms; with hours set, the margin is max(2 × 60000, 10000) = 120000, so sendWithTimeout
        // waits 3843500 ms.
        if (checkRunning(func))
        {
            long waitMS, length = ms;
            
            // split into days, hours, mins, secs and remaining ms
            
            long days = ms > (3600000L * 24L) ? ms/(3600000L*24L) : 0;
            ms -= (days*3600000L*24L);
    
            // Each step tests with >, so an exact unit is not carried up: 3600000 ms gives 0 hours
            // and 60 minutes.
            long hours = ms > 3600000L ? ms/3600000L : 0;
            ms -= (hours*3600000L);
    
            long mins = ms > 60000 ? ms/60000 : 0;
            ms -= (mins*60000);
    
            long secs = ms > 1000 ? ms/1000 : 0;
            ms -= (secs*1000);
            
            Logger.log(tag, "waitcomps:" + ms +  " " + secs +  " " + mins +  " " + hours +  " " + days);
            
            // These step sizes only set the margin: 3600000 with days, 60000 with hours, 1000 with
            // minutes, 100 with seconds, and otherwise a third of the remaining ms. The margin is
            // doubled and is never below 10000 ms.
            if (days > 0)
                waitMS = 3600000L;
            else if (hours > 0)
                waitMS = 60000L;
            else if (mins > 0)
                waitMS = 1000L;
            else if (secs > 0)
                waitMS = 100L;
            else waitMS = ms/3; 
            
            Action action = new Action(30);
            
            action.setArg(0, ms);
            action.setArg(1, (int)secs);
            action.setArg(2, (int)mins);
            action.setArg(3, (int)hours);
            action.setArg(4, (int)days);
            
            ok = sendWithTimeout(action, length + Math.max(waitMS * 2L, 10000L));
        }
        return ok;
    }
    
    @JavascriptInterface
    public final boolean wifiTether(boolean on)
    {
        return sendWithBool(WIFI_TETHER_LABEL, 113, 0, on);
    }
    
    @JavascriptInterface
    public final boolean writeFile(String path, String text, boolean append)
    {
        boolean ok = false;
        String func = WRITE_FILE_LABEL;
        if (checkRunning(func))
        {
            // path goes to slot 0, the text to slot 1 (undefined becomes empty), and append to
            // slot 2.
            Action action = new Action(410);
            
            action.setArg(0, path);
            action.setArg(1, nullIfUndefined(text));
            action.setArg(2, append);
            
            ok = send(action);
        }
        return ok;
    }    
    
    @JavascriptInterface
    public final boolean zip(String path, int level, boolean deleteOriginals)
    {
        boolean ok = false;
        String func = ZIP_LABEL;
        if (checkRunning(func))
        {
            // level goes to slot 2 and deleteOriginals to slot 1, the reverse of their parameter
            // order.
            Action action = new Action(420);
            
            action.setArg(0, path);
            action.setArg(1, deleteOriginals);
            action.setArg(2, level);
            
            ok = send(action);
        }
        return ok;
    
    }
    
    /**
     * Adds to vars the names passed as quoted literals to global(, such as global('%abc') or
     * global("abc"). The pattern allows up to five spaces after the bracket and an optional %,
     * then a name of three or more characters that neither starts nor ends with _. With
     * containsCode, the plain scan result is added; otherwise VariableResolver's other scan fills
     * vars, using builtIns and includeLocals.
     */
    public static void scanCodeForVariables(String script, Set vars, boolean containsCode, boolean builtIns, boolean includeLocals)
    {
        // Compiled once, on first use, into the static globalVarPattern.
        if (globalVarPattern == null)
        {
            String regExp = "(?<=global\\(\\s{0,5}[\"']%?)[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]](?=['\"])";
            globalVarPattern = Pattern.compile(regExp);
        }
        
        if (containsCode)
        {
            vars.addAll(VariableResolver.scanForVars(globalVarPattern, script, false));
        }
        else
        {
            VariableResolver.scanForVars(globalVarPattern, script, vars, builtIns, includeLocals);
        }
    }
    
    /**
     * Display labels for the offered libraries; libraryUrls holds the matching address at the same
     * index.
     */
    private static final String[] libraryLabels = 
    {
        "Chrome Frame",
        "Dojo",
        "Ext Core",
        "jQuery",
        "jQuery UI",
        "Moo Tools",
        "Prototype",
        "script.aculo.us",
        "SWFObject",
        "WebFont Loader"
    };
    
    private static final String[] libraryUrls = 
    {
        "https://ajax.googleapis.com/ajax/libs/chrome-frame/1.0.2/CFInstall.min.js",
        "https://ajax.googleapis.com/ajax/libs/dojo/1.7.2/dojo/dojo.js",
        "https://ajax.googleapis.com/ajax/libs/ext-core/3.1.0/ext-core.js",
        "https://ajax.googleapis.com/ajax/libs/jquery/1.7.2/jquery.min.js",
        "https://ajax.googleapis.com/ajax/libs/jqueryui/1.8.18/jquery-ui.min.js",
        "https://ajax.googleapis.com/ajax/libs/mootools/1.4.5/mootools-yui-compressed.js",
        "https://ajax.googleapis.com/ajax/libs/prototype/1.7.0.0/prototype.js",
        "https://ajax.googleapis.com/ajax/libs/scriptaculous/1.9.0/scriptaculous.js",
        "https://ajax.googleapis.com/ajax/libs/swfobject/2.2/swfobject.js",
        "https://ajax.googleapis.com/ajax/libs/webfont/1.0.28/webfont.js"
    };
    
    public static String[] getLibraryLabels() { return libraryLabels; }
    /**
     * index is a position in the getLibraryLabels array, which gives the URL for that label.
     */
    public static String getLibraryURL(int index) { return libraryUrls[index]; }

}
