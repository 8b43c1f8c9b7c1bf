/*
 * Carries the state of one multi-step operation between calls: the Session Init methods return a
 * JHandle, and the matching Update and Final methods take it back. Only handle and softLibHandle
 * are set by the constructor. The mechanism, the key and whichever engine object the operation
 * uses are attached later through setters, and any slot that is never set stays null.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import java.security.MessageDigest;
import java.security.Signature;

import javax.crypto.Cipher;

import cn.com.talvevo.ida.util.pki.cipher.softsm.SM3Digest;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM4;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Sm4_Context;

/**
 * 多步运算(Init/Update/Final)的句柄: 保存机制、密钥与进行中的运算对象.
 */
public class JHandle {

	/**
	 * Numeric handle given to the two-argument constructor; it stays 0 when the no-arg constructor
	 * is used.
	 */
	private long handle;

	/**
	 * Set only through the constructor, since there is no setter, so a handle built with the
	 * no-arg constructor keeps this null.
	 */
	private Cipher softLibHandle;

	private Mechanism mech;

	private JKey key;

	private Signature signature;

	private MessageDigest dig;

	private SM3Digest sm3;

	private SM4 sm4;

	/**
	 * Pairs with the sm4 field: the SM4 methods take this context as their first argument, so it
	 * has to be set alongside sm4.
	 */
	private Sm4_Context ctx;

	public JHandle() {
	}

	public JHandle(long handle, Cipher softLibHandle) {
		this.handle = handle;
		this.softLibHandle = softLibHandle;
	}

	public long getHandle() {
		return handle;
	}

	public Cipher getSoftLibHandle() {
		return softLibHandle;
	}

	public Mechanism getMech() {
		return mech;
	}

	public void setMech(Mechanism mech) {
		this.mech = mech;
	}

	public JKey getKey() {
		return key;
	}

	public void setKey(JKey key) {
		this.key = key;
	}

	public Signature getSignature() {
		return signature;
	}

	public void setSignature(Signature signature) {
		this.signature = signature;
	}

	public MessageDigest getDig() {
		return dig;
	}

	public void setDig(MessageDigest dig) {
		this.dig = dig;
	}

	public SM3Digest getSm3() {
		return sm3;
	}

	public void setSm3(SM3Digest sm3) {
		this.sm3 = sm3;
	}

	public SM4 getSm4() {
		return sm4;
	}

	public void setSm4(SM4 sm4) {
		this.sm4 = sm4;
	}

	public Sm4_Context getCtx() {
		return ctx;
	}

	public void setCtx(Sm4_Context ctx) {
		this.ctx = ctx;
	}
}
