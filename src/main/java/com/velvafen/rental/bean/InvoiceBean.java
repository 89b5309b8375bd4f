/*
 * Serializable invoice record with title, date, amount, status and mailing details.
 */
package com.velvafen.rental.bean;

public class InvoiceBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	  public int memberID;
	    public String title;		//台头
	    public int cDate;		// 开票时间 日期格式如20140704
	    public String cDateStr  = "";
	    public double amount = 0.0;    //充值金额大小
	    public int status;		// 发票状态 0：未开发票，1：发票已开出 2:发票已寄出，3 取消开发票
	    public long date = 0;
	    public String invoiceTitle = ""; // 发票抬头
	    public String invoiceContent = ""; //发票内容
	    public String receiver = ""; //发票接收人
	    public String phone = ""; //接收人电话
	    public String zipCode = "";
	    public String address = ""; //接收人地址
	    
	    public InvoiceBean() {
	    	
	    }
	    /**
	     * Copies only title, cDate, cDateStr, amount and status; memberID, date and all recipient
	     * fields keep their defaults.
	     */
	    public InvoiceBean(InvoiceBean ib) {
	    	this.title = ib.title;
	    	this.cDate = ib.cDate;
	    	this.cDateStr = ib.cDateStr;
	    	this.amount = ib.amount;
	    	this.status = ib.status;
	    }
	}
