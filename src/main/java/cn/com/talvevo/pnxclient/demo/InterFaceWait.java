/*
 * Single callback interface: WaitFucn holds the work to run while waiting.
 */
package cn.com.talvevo.pnxclient.demo;

/**
 * 等待框(DlgWait)期间在工作线程上执行的操作.
 */
public interface InterFaceWait {

	void WaitFucn();
}
