/*
 * Shared string constants for the in-app purchase code in this package. It groups a version label,
 * the content-type and accept header values, the JSON keys for request bodies and result fields,
 * action name strings, and the keys for setting server URLs and the debug flag. It holds static
 * fields only, with no behaviour.
 */
package com.ralnomex.netmarble.raven;

public class IAPConsts {

    public static final String RAVEN_VERSION = "ver1.2.7";

    public static final String HEADER_CONTENT_TYPE = "application/crypto+json+v5;charset=utf-8";
    /**
     * Same value as HEADER_CONTENT_TYPE, so a request accepts the same encrypted JSON format it
     * sends.
     */
    public static final String HEADER_ACCEPT = "application/crypto+json+v5;charset=utf-8";

    // Reqeust Data (POST Data) key값
    public static final String PURCHASE_CONTENT_KEY = "purchaseReq";
    /**
     * Plural form of PURCHASE_CONTENT_KEY; a request uses one or the other key to name its POST
     * data.
     */
    public static final String PURCHASES_CONTENT_KEY = "purchasesReq";

    // 결과 값에 포함된 key
    public static final String PARAM_ERROR_CODE = "errorCode";
    /**
     * This key and PARAM_SIGNATURE_LIST hold lists, while PARAM_SIGNED_DATA and PARAM_SIGNATURE
     * are their single-entry counterparts.
     */
    public static final String PARAM_PURCHASED_DATA_LIST = "purchasedDataList";
    public static final String PARAM_SIGNATURE_LIST = "signatureList";
    public static final String PARAM_SUCCESS = "success";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_ISPRESENT = "isPresent";

    // 결과값 파라미터
    public static final String PARAM_RESULT = "result";
    public static final String PARAM_NONCE = "nonce";
    public static final String PARAM_SIGNATURE = "signature";
    public static final String PARAM_SIGNED_DATA = "signedData";
    public static final String PARAM_BILLING_ACCOUNT = "billingAccount";
    public static final String PARAM_ACCOUNTSEQ = "accountSeq";
    /**
     * Paired with PARAM_ACCOUNTSEQ: one names the sender's account sequence and the other the
     * receiving account's.
     */
    public static final String PARAM_RECEIVER_ACCOUNTSEQ = "targetAccountSeq";

    // request pararm key
    public static final String PARAM_MARKET_ITEMID = "marketItemId";

    // RAVEN Action
    public static final String RAVEN_ACTION_GET_NONCE = "com.ralnomex.netmarble.raven.getNonce";
    /**
     * Every action string starts with this package name, so the actions stay distinct from other
     * apps' names.
     */
    public static final String RAVEN_ACTION_PRESENT = "com.ralnomex.netmarble.raven.present";
    public static final String RAVEN_ACTION_CONFIRM = "com.ralnomex.netmarble.raven.confirm";
    public static final String RAVEN_ACTION_CANCEL = "com.ralnomex.netmarble.raven.cancel";

    public static final String RAVEN_ACTION_RECONFIRM = "com.ralnomex.netmarble.raven.reconfirm";

    // Raven 정보설정 key
    public static final String RAVEN_URL_GET_NONCE = "url_get_nonce";
    /**
     * There is one URL key for each action above: get nonce, present, confirm, cancel and
     * reconfirm.
     */
    public static final String RAVEN_URL_PRESENT = "url_present";
    public static final String RAVEN_URL_CONFIRM = "url_confirm";
    public static final String RAVEN_URL_CANCEL = "url_cancel";
    public static final String RAVEN_URL_RECONFIRM = "url_reconfirm";

    public static final String RAVEN_DEBUGGABLE = "debuggable";
}
