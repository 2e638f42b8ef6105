/*
 * Serializes monitoring records (transactions, network diagnosis results and method traces) to
 * JSON strings, and supplies gzip compression and an MD5 hex digest. The JSON builders only read
 * getters and return toString() of the object they build. The digest path runs md5String through
 * md5 and toHex, which maps each byte to two characters via byteToHex and the lowercase table.
 */
package com.netease.mam.agent.util;

import com.netease.mam.agent.android.tracing.Trace;
import com.netease.mam.agent.netdiagno.NetDiagnoResult;
import com.netease.mam.agent.tracer.TransactionState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {
    private static final char[] HEX_LOWER = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] HEX_UPPER = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String transactionToJson(TransactionState transactionState) throws JSONException {
        JSONObject json = transactionState.toJSONObject();
        return json.toString();
    }

    /**
     * Domain, unknownNetwork and networkState are put only when non-null; every other key is put
     * unconditionally.
     */
    public static String netDiagnoToJson(NetDiagnoResult netDiagnoResult) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("netEnvironment", netDiagnoResult.getNetEnvironment());
        if(netDiagnoResult.getDormain() != null) {
            json.put("domain", netDiagnoResult.getDormain());
        }

        json.put("pingResult", netDiagnoResult.getPingResult());
        json.put("traceRouteResult", netDiagnoResult.getTraceRouteResult());
        json.put("diagnoseStart", netDiagnoResult.getDiagnoseStart());
        json.put("diagnoseEnd", netDiagnoResult.getDiagnoseEnd());
        json.put("nsinfo", netDiagnoResult.getNsinfo());
        json.put("diagnoseReason", netDiagnoResult.getDiagnoseReason());
        if(netDiagnoResult.getUnknownNetwork() != null) {
            json.put("unknownNetwork", netDiagnoResult.getUnknownNetwork());
        }

        if(netDiagnoResult.getNetworkState() != null) {
            json.put("networkState", netDiagnoResult.getNetworkState());
        }

        json.put("index", netDiagnoResult.getIndex());
        json.put("processId", netDiagnoResult.getProcessId());
        return json.toString();
    }

    /**
     * Builds {"launchTime":..., "content":[...]} with one object per trace in list order. A
     * launchTime of 0 leaves that key out, and viewUUID appears only for traces that have one; an
     * empty list yields an empty content array.
     */
    public static String tracesToJson(List<Trace> traceList, long launchTime) throws JSONException {
        JSONArray traceArray = new JSONArray();
        Iterator<Trace> i = traceList.iterator();
        while(i.hasNext()) {
            Trace trace = i.next();
            JSONObject traceJson = new JSONObject();
            traceJson.put("methodSig", trace.getSignature());
            traceJson.put("typeName", trace.getTypeName());
            traceJson.put("beginTime", trace.getEntryTimestamp());
            traceJson.put("EndTime", trace.getExitTimestamp());
            if(trace.getUuID() != null) {
                traceJson.put("viewUUID", trace.getUuID());
            }

            traceArray.put(traceJson);
        }

        JSONObject json = new JSONObject();
        if(launchTime != 0) {
            json.put("launchTime", launchTime);
        }

        json.put("content", traceArray);
        return json.toString();
    }

    /**
     * The stream must be closed before toByteArray so the deflater flushes its remaining data and
     * the gzip trailer; reading earlier would give a truncated archive. Empty input still yields a
     * gzip header and trailer.
     */
    public static byte[] gzip(byte[] data) throws IOException {
        byte[] output = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(baos);
        gos.write(data);
        gos.close();
        output = baos.toByteArray();
        return output;
    }

    static String md5String(String str) {
        // getBytes uses the platform default charset, so non-ASCII input hashes according to that
        // charset.
        return DataUtil.md5(str.getBytes());
    }

    /**
     * Returns a 32-character lowercase hex string, or null when the MD5 algorithm is not
     * available.
     */
    private static String md5(byte[] input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(input);
            return DataUtil.toHex(md5.digest(), true, "");
        }
        catch(NoSuchAlgorithmException e) {
            Logger2.logDebug(e.getMessage());
            return null;
        }
    }

    private static String toHex(byte[] input, boolean lower, String split) {
        StringBuilder buf = new StringBuilder();
        char[] hexChars;
        if(lower) {
            hexChars = DataUtil.HEX_LOWER;
        }
        else {
            hexChars = DataUtil.HEX_UPPER;
        }

        for(int i = 0; i < input.length; ++i) {
            byte output = input[i];
            // The split string is appended after every byte, including the last; md5 passes an
            // empty one.
            buf.append(DataUtil.byteToHex(output, hexChars)).append(split);
        }

        return buf.toString();
    }

    private static String byteToHex(byte input, char[] hexChars) {
        // The & 15 mask removes sign extension from the promoted byte: for input -1, -1 >>> 4 is
        // 0x0FFFFFFF, which masks to 15, and the low nibble is also 15, giving "ff".
        char[] buf = new char[] {hexChars[input >>> 4 & 15], hexChars[input & 15]};
        return new String(buf);
    }
}
