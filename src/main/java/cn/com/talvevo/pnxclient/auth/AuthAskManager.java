/*
 * Runs certificate-based online authentication against a gateway and gates follow-up gateway calls
 * on its outcome. authLogin resets state, obtains or receives an original, signs it with the named
 * certificate's private key through the handler's session, sends the request via AuthService and
 * sets isAuthPass only when the gateway returns error code 0. getAppAttribute and
 * createLocalProxyServer throw A00503, and getAuthResult and getSelectedAppInfo return null, until
 * a login has passed. Failures are recorded with setErrorCode before being thrown as
 * PNXClientException, so callers can also read the code afterwards.
 */
package cn.com.talvevo.pnxclient.auth;

import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.net.ConnectFactory;
import cn.com.talvevo.pnxclient.net.ConnectParam;
import cn.com.talvevo.pnxclient.net.GwReponseParse;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.pojo.AuthRequest;
import cn.com.talvevo.pnxclient.pojo.AuthResult;
import cn.com.talvevo.pnxclient.service.AuthService;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class AuthAskManager extends BaseManager {

    /**
     * Set only by authLogin; reset() at the start of each authLogin and askForQRCode clears it, so
     * a failed or new attempt revokes access granted by an earlier pass.
     */
    private boolean isAuthPass = false;

    /**
     * The same AuthService instance serves login and the follow-up calls, which read their results
     * from it after a passed login.
     */
    private AuthService authService = new AuthService();

    AuthAskManager(){

    }

    /**
     * 向指定地址发起在线认证请求
     *
     * @param strGWIP
     *            网关IP
     * @param iGWPort
     *            网关端口
     * @param certName
     *            指定证书的名称
     * @param certPassword
     *            指定指定证书私钥的密码
     * @return true:认证通过
     * @throws PNXClientException
     */
    protected boolean authLogin(String strGWIP, int iGWPort, String certName, String certPassword)
            throws PNXClientException {
        reset();
        long currentTimeMillis = System.currentTimeMillis();

        try{
            // This variant asks the gateway for the original to sign and uses auth mode 2 with
            // apptype 0.
            String original = authService.askGWServer(strGWIP, iGWPort);
            String[] signInfos = genCertSignData(certName, original, certPassword);
            AuthRequest request = createAuthRequest(signInfos, original, "2",0);
            this.isAuthPass = isAuthPass(authService.authGWServer(request));
        }catch(SocketTimeoutException e){
            this.isAuthPass = false;
            Log.e("authLogin exception", e.toString(), e);
            this.setErrorCode("A00502");
            throw new PNXClientException("A00502", e);
        }catch(PNXClientException e){
            this.isAuthPass = false;
            Log.e("authLogin exception", e.toString(), e);
            this.setErrorCode(e.getErrorCode());
            throw e;
        } catch (Exception e) {
            this.isAuthPass = false;
            Log.e("authLogin exception", e.toString(), e);
            this.setErrorCode("A00501");
            throw new PNXClientException("A00501", e);
        }
        // Elapsed time is logged only when no exception was thrown.
        Log.d("authLogin END Time", String.valueOf(System.currentTimeMillis()-currentTimeMillis));

        return this.isAuthPass;
    }

    /**
     * 向指定地址发起在线认证请求
     *
     * @param strGWIP 	网关IP
     * @param iGWPort 	网关端口
     * @param certName 	指定证书的名称
     * @param certPassword 	指定指定证书私钥的密码
     * @param original	指定原文
     * @param apptype	指定应用类型
     * @return true:认证通过
     * @throws PNXClientException
     */
    protected boolean authLogin(String strGWIP, int iGWPort, String certName, String certPassword, String original, int apptype)
            throws PNXClientException {
        reset();
        long currentTimeMillis = System.currentTimeMillis();

        try{
            // The caller supplies the original here, so the gateway address is set on the service
            // directly and no askGWServer round trip happens; auth mode is 11 and apptype is
            // passed through.
            this.authService.setStrGWIP(strGWIP);
            this.authService.setGWPort(iGWPort);
            String[] signInfos = genCertSignData(certName, original, certPassword);
            AuthRequest request = createAuthRequest(signInfos, original, "11",apptype);
            this.isAuthPass = isAuthPass(authService.authGWServer(request));
        }catch(SocketTimeoutException e){
            this.isAuthPass = false;
            Log.e("authLogin exception", e.toString(), e);
            this.setErrorCode("A00502");
            throw new PNXClientException("A00502", e);
        }catch(PNXClientException e){
            this.isAuthPass = false;
            Log.e("authLogin exception", e.toString(), e);
            this.setErrorCode(e.getErrorCode());
            throw e;
        } catch (Exception e) {
            this.isAuthPass = false;
            Log.e("authLogin exception", e.toString(), e);
            this.setErrorCode("A00501");
            throw new PNXClientException("A00501", e);
        }
        Log.d("authLogin END Time", String.valueOf(System.currentTimeMillis()-currentTimeMillis));

        return this.isAuthPass;
    }

    /**
     * 扫码登录代理触发
     *
     * @param host
     *            服务器地址
     * @param port
     *            服务器端口
     * @param code
     *            二维码原值
     * @return true:登录成功
     * @throws PNXClientException
     */
    protected boolean askForQRCode(String host, int port, String code) throws PNXClientException {
        // reset() clears isAuthPass and this method never sets it, so a successful QR login does
        // not unlock the gated methods.
        reset();
        long currentTimeMillis = System.currentTimeMillis();
        boolean isPass;
        try {
            // The code is appended unencoded as the jit_qrcode query parameter, e.g. code abc
            // gives path qrcode_scanning?jit_qrcode=abc.
            ConnectParam connParam = new ConnectParam(host, port, "", 0);
            Map<String, String> header = new HashMap<String, String>();
            connParam.setPath("qrcode_scanning?jit_qrcode="+code);
            byte[] response = ConnectFactory.getConnect("httpclient").connServer(connParam);
            String responseData = new String(response);
            if (response == null) {
                return false;
            } else {
                Object result = GwReponseParse.parseAuthXml(response);
                // Success means the parsed AuthResult has error code 0; unlike isAuthPass, a
                // non-zero code returns false instead of throwing.
                isPass = ((AuthResult) result).getErrorcode().equals("0");
            }
        }catch(SocketTimeoutException e){
            this.isAuthPass = false;
            Log.e("authLogin exception", e.toString(), e);
            this.setErrorCode("A00502");
            throw new PNXClientException("A00502", e);
        }catch(PNXClientException e){
            this.isAuthPass = false;
            Log.e("authLogin exception", e.toString(), e);
            this.setErrorCode(e.getErrorCode());
            throw e;
        } catch (Exception e) {
            this.isAuthPass = false;
            Log.e("authLogin exception", e.toString(), e);
            this.setErrorCode("A00501");
            throw new PNXClientException("A00501", e);
        }
        if(isPass){
            return true;
        }else{
            // Elapsed time is logged only on the false path.
            Log.d("authLogin END Time", String.valueOf(System.currentTimeMillis()-currentTimeMillis));
            return false;
        }

    }

    /**
     * 使用指定私钥对数据进行p1签名
     *
     * @param certName
     *            指定证书的名称
     * @param strSignData
     *            待签名的base64数据
     * @param certPassword
     *            指定证书私钥的密码
     * @return 证书数据
     */
    @SuppressWarnings("static-access")
    private String[] genCertSignData(String certName, String strSignData, String certPassword)
            throws PNXClientException {
        long currentTimeMillis = System.currentTimeMillis();
        String[] result = null;
        try {
            KeyEntry keyEntry = queryKeyEntry(certName, certPassword);
            String signAlg;
            String signatureAlg;
            String digestAlg;
            // SM2 certificates sign with SM3withSM2Encryption, all others with
            // SHA1withRSAEncryption; the short names go into the request as signature and digest
            // algorithm ids.
            if (CommonUtil.isSM2Cert(keyEntry.getCert())) {
                signAlg = "SM2";
                signatureAlg = "SM3withSM2Encryption";
                digestAlg = "SM3";
            } else {
                signAlg = "RSA";
                signatureAlg = "SHA1withRSAEncryption";
                digestAlg = "SHA1";
            }

            // The data to sign is Base64-decoded first, so original must be Base64 text; the
            // decoded bytes are what get signed.
            byte[] bSignDataBase64 = Base64.decode(strSignData);
            Session session = this.keyStoreHandler.getSession();
            Mechanism mechanism = new Mechanism(signatureAlg);

            byte[] signedData = session.sign(mechanism, keyEntry.getKey(), bSignDataBase64);
            byte[] bX509CertBase64 = keyEntry.getCert().getEncoded();
            // Array order is fixed: certificate and signature (both Base64), then signature
            // algorithm and digest algorithm; createAuthRequest reads indices 0 to 3 in that
            // order.
            result = new String[] { new String(Base64.encode(bX509CertBase64)),
                    new String(Base64.encode(signedData)), signAlg, digestAlg };
            Log.d("getCertSingData END Time", String.valueOf(System.currentTimeMillis()-currentTimeMillis));
        } catch (PNXClientException e) {
            throw e;
        } catch (IOException e) {
            throw new PNXClientException("A00001", e);
        } catch (Exception e) {
            String errorCode;
            if (isHardCard()) {
                errorCode = "A00701";
            } else {
                errorCode = "A00202";
            }
            throw new PNXClientException(errorCode, e);
        }
        return result;
    }

    /**
     * 创建登录认证请求对象
     *
     * @param signData
     *            签名后的数据
     * @param original
     * @param authMode
     * @return
     */
    private AuthRequest createAuthRequest(String[] signData,
                                          String original, String authMode,int apptype) {
        AuthRequest authRequest = new AuthRequest();
        authRequest.setAuthmode(authMode);
        authRequest.setCERTB64(signData[0]);
        authRequest.setSINGDATA(signData[1]);
        authRequest.setSIGNALGID(signData[2]);
        authRequest.setALGID(signData[3]);
        authRequest.setORIGINAL(original);
        // apptype is sent as its decimal string in the Valid_Time field, e.g. 3 becomes "3"; the
        // four-argument authLogin always sends 0.
        authRequest.setValid_Time(apptype+"");
        authRequest.setClientip("10.0.2.2");
        return authRequest;
    }

    /**
     * 判断是否认证通过
     *
     * @param authResult
     * @return
     * @throws PNXClientException
     */
    private boolean isAuthPass(AuthResult authResult) throws PNXClientException {
        // Never returns false: a null result throws A00501 without a message, and a non-zero code
        // throws A00501 with "[code] msg", e.g. code 7 and message denied give "[7] denied".
        if (authResult == null) {
            throw new PNXClientException("A00501");
        } else if ("0".equals(authResult.getErrorcode())) {
            return true;
        } else {
            throw new PNXClientException("A00501", CommonUtil
                    .buildString("[", authResult.getErrorcode(), "] ",
                            authResult.getErrormsg()));
        }
    }

    /**
     * 向服务器请求下载用户属性表信息
     *
     * @param serverHost 服务器地址
     * @param apptype 服务器端口
     * @param session 收到在线认证应答报文中的session串
     * @return 属性表字符流
     * @throws PNXClientException
     */
    protected byte[] getAppAttribute(String serverHost,int apptype, String session) throws PNXClientException{
        // Requires a passed authLogin since the last reset; otherwise A00503.
        if (!this.isAuthPass) {
            throw new PNXClientException("A00503");
        }
        return authService.getAppAttribute(serverHost,apptype, session);
    }

    protected String createLocalProxyServer(String localHost, int localPort)
            throws PNXClientException {
        if (!this.isAuthPass) {
            throw new PNXClientException("A00503");
        }
        return this.authService.createAppProxyService(localHost, localPort);
    }

    /**
     * Returns null rather than throwing when no login has passed.
     */
    protected AuthResult getAuthResult(){
        if (!this.isAuthPass) {
            return null;
        }
        return authService.getAuthResult();
    }

    protected AppInfo getSelectedAppInfo(){
        if (!this.isAuthPass) {
            return null;
        }
        return authService.getSelectedAppInfo();
    }

    /**
     * 关闭本地代理服务
     *
     * @param appId
     *            应用标识
     * @return
     * @throws PNXClientException
     */
    protected int closeLocalProxyServer(String appId) throws PNXClientException {
        // Not gated by isAuthPass, so a proxy can be closed after a later reset or failed login.
        return authService.closeAppProxyService(appId);
    }

    /**
     * 重置
     */
    @Override
    protected void reset() {
        // Clears the inherited error code and the auth flag together.
        super.reset();
        this.isAuthPass = false;
    }
}
