/*
 * Formats receipts and sends them to the terminal's built-in printer through PrinterApi. The
 * public entry points first check AppFlags.isAndroidPos and AppFlags.isPrint. Ticket and summary
 * printing then read a copy count from preferences ("PRINT_COUNT", defaulting to
 * AppConstants.PRINT_COUNT) and print the first copy at once; any later copies are posted to a
 * Handler. Every private layout routine follows the same order: clear the buffer, set speed, gray,
 * font, line spacing and PrnHTSet_Api, queue lines with PrnStr_Api, then call PrnStart_Api. The
 * free-form print method uses two index lists to choose, line by line, wider spacing or QR-code
 * output.
 */
package com.pelvera.convergedpay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.common.AppConstants;
import com.pelvera.convergedpay.common.AppFlags;
import com.pelvera.convergedpay.model.Trade;
import com.vanstone.trans.api.PrinterApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 票据的打印
 */
public class PrintUtil {

    /**
     * 打印缴费单
     */
    public static void printTicket(Context context, final Trade trade, final boolean isPrintBitmap) {
        // When the device is not an Android POS, printTicket does nothing and shows no toast,
        // unlike print(Context, ...).
        if(AppFlags.isAndroidPos) {
        	if(AppFlags.isPrint) {
        		// The copy count comes from shared preferences, so a count of zero prints nothing
        		// and shows no toast.
        		final int printCount = SpUtil.getInt(context, "PRINT_COUNT", AppConstants.PRINT_COUNT);
                for(int i = 0; i < printCount; i++) {
                	if(trade != null) {
                		if(i == 0) {
                    		// The first copy is printed synchronously on the calling thread.
                    		print(trade, isPrintBitmap);
                    	} else {
                    		// new Handler() binds to the caller's Looper, so this must be called
                    		// on a thread that has one. Every later copy gets the same 1000 ms
                    		// delay. With 3 copies, copies 2 and 3 are both queued to run about
                    		// one second after the call.
                    		new Handler().postDelayed(new Runnable() {
                				
                				@Override
                				public void run() {
                					print(trade, isPrintBitmap);
                				}
                			}, 1000);
                    	}
                	} else {
                		// With a null trade, this toast is shown once per loop pass, so 3 copies
                		// give 3 toasts.
                		ToastUtil.show(context, R.string.cannot_print);
                	}
                }
        	} else {
        		ToastUtil.show(context, R.string.cannot_print);
        	}
        }
    }
    
    private static void print(Trade trade, boolean isPrintBitmap) {
    	// Clearing the buffer first keeps this receipt's queued lines separate from any earlier
    	// job.
    	PrinterApi.PrnClrBuff_Api();
    	PrinterApi.PrnSpeedSet_Api(20);//设置打印速度
        PrinterApi.PrnSetGray_Api(15);//设置打印浓度
        PrinterApi.PrnFontSet_Api(24, 24, 0);
        PrinterApi.PrnLineSpaceSet_Api((short)7,0);//设置行距
        PrinterApi.PrnHTSet_Api(1);
        
        PrinterApi.PrnStr_Api("簽購單(Sign purchase order)");
    	PrinterApi.PrnStr_Api("商戶存根(Merchant stub)");
        PrinterApi.PrnStr_Api("------------------------");
        
        PrinterApi.PrnStr_Api("商戶名稱(Merchant name):");
        PrinterApi.PrnStr_Api("  "+trade.getMerName());
        
        PrinterApi.PrnStr_Api("商戶編號(Merchant number):");
        PrinterApi.PrnStr_Api("  "+trade.getMerId());
        
        PrinterApi.PrnStr_Api("終端編號(Terminal number):");
        PrinterApi.PrnStr_Api("  "+trade.getTermId());
        
        PrinterApi.PrnStr_Api("操作員號(Operator number):");
        PrinterApi.PrnStr_Api("  "+trade.getOperatorNo());
        PrinterApi.PrnStr_Api("------------------------");
        
        PrinterApi.PrnStr_Api("交易類型(Transaction type):");
        PrinterApi.PrnStr_Api("  "+trade.getTradeState());
        
        PrinterApi.PrnStr_Api("交易單號(Transaction number):");
        PrinterApi.PrnStr_Api("  "+trade.getOrderNo());
        
        PrinterApi.PrnStr_Api("檢索參考號(Reference number):");
        PrinterApi.PrnStr_Api("  "+trade.getReferNum());
        
        PrinterApi.PrnStr_Api("日期/時間(Date/Time):");
        // Date and time are formatted separately by DateUtil and joined with a single space.
        PrinterApi.PrnStr_Api("  "+DateUtil.getStringToDate(trade.getTradeDate())+" "+DateUtil.getStringToTime(trade.getTradeTime()));
        
        // The amount section is left out when the amount is null or empty. Otherwise the currency
        // code is turned into a label by CurrencyUtil, and the amount is passed through
        // AmountUtil.fenToAmount.
        if(trade.getTradeAmt() != null && !"".equals(trade.getTradeAmt())) {
        	PrinterApi.PrnStr_Api("交易金額(Transaction amount):");
            PrinterApi.PrnStr_Api("  "+CurrencyUtil.getCurrencyByCode(trade.getCurrencyCode())+" "+AmountUtil.fenToAmount(trade.getTradeAmt()));
        }
        if(isPrintBitmap) {
        	// The QR code needs both isPrintBitmap and a non-empty reference number. Its payload
        	// is a JSON object built from referNum and orderNo by MapUtil.mapToJson.
        	if(trade.getReferNum() != null && !"".equals(trade.getReferNum())) {
            	Map<String, String> map = new HashMap<String, String>();
            	map.put("referNum", trade.getReferNum());
            	map.put("orderNo", trade.getOrderNo());
            	Bitmap bitmap = QRCordManage.createQRImage(MapUtil.mapToJson(map));
            	PrinterApi.PrnLogo_Api(bitmap);
            }
        }
        
        PrinterApi.PrnStr_Api("------------------------");
        // The three newline entries feed blank paper after the last separator.
        PrinterApi.PrnStr_Api("\n");
        PrinterApi.PrnStr_Api("\n");
        PrinterApi.PrnStr_Api("\n");
        // Nothing is printed until PrnStart_Api runs on the queued buffer.
        PrinterApi.PrnStart_Api();
	}

    /**
     * 打印汇总
     */
    public static void printSummaryTicket(Context context, final String tradeCurrencyCode, final String startDate, final String endDate, final String totalAmt) {
        if(AppFlags.isAndroidPos) {
        	if(AppFlags.isPrint) {
        		final int printCount = SpUtil.getInt(context, "PRINT_COUNT", AppConstants.PRINT_COUNT);
                for(int i = 0; i < printCount; i++) {
                	if(i == 0) {
                		printSummary(tradeCurrencyCode, startDate, endDate, totalAmt);
                	} else {
                		new Handler().postDelayed(new Runnable() {
            				
            				@Override
            				public void run() {
            					printSummary(tradeCurrencyCode, startDate, endDate, totalAmt);
            				}
            			}, 1000);
                	}
                }
        	} else {
        		ToastUtil.show(context, R.string.cannot_print);
        	}
        }
    }
    
    /**
     * Merchant and terminal ids come from BaseApplication's static fields rather than a Trade. The
     * currency code and total are printed exactly as passed, with no conversion.
     */
    private static void printSummary(String tradeCurrencyCode, String startDate, String endDate, String totalAmt) {
    	PrinterApi.PrnClrBuff_Api();
    	PrinterApi.PrnSpeedSet_Api(20);//设置打印速度
        PrinterApi.PrnSetGray_Api(15);//设置打印浓度
        PrinterApi.PrnFontSet_Api(24, 24, 0);
        PrinterApi.PrnLineSpaceSet_Api((short)7,0);//设置行距
        PrinterApi.PrnHTSet_Api(1);
        
        PrinterApi.PrnStr_Api("------------------------");
        
        PrinterApi.PrnStr_Api("商戶編號(Merchant number):");
        PrinterApi.PrnStr_Api("  "+BaseApplication.merId);
        
        PrinterApi.PrnStr_Api("終端編號(Terminal number):");
        PrinterApi.PrnStr_Api("  "+BaseApplication.termId);
        
        PrinterApi.PrnStr_Api("日期(Date):");
        // The start and end dates are joined with "至".
        PrinterApi.PrnStr_Api("  "+startDate+"至"+endDate);
        
        PrinterApi.PrnStr_Api("交易金額(Transaction amount):");
        PrinterApi.PrnStr_Api("  "+tradeCurrencyCode+" "+totalAmt);
        
        PrinterApi.PrnStr_Api("------------------------");
        
        PrinterApi.PrnStr_Api("\n");
        PrinterApi.PrnStr_Api("\n");
        PrinterApi.PrnStr_Api("\n");
        PrinterApi.PrnStart_Api();
	}

	/**
     * 手动配置打印的内容
     */
    public static void print(Context context, ArrayList<String> printData, ArrayList<Integer> indexs, ArrayList<Integer> bitmapIndex) {
        if(AppFlags.isAndroidPos) {
        	if(AppFlags.isPrint) {
        		// A null or empty list skips the printer entirely, but the print_complete toast
        		// below is still shown.
        		if(printData != null && printData.size() > 0) {
        			System.out.println("打印的内容长度："+printData.size());
        			PrinterApi.PrnClrBuff_Api();
                	PrinterApi.PrnSpeedSet_Api(20);//设置打印速度
                    PrinterApi.PrnHTSet_Api(1);
                    
                    for(int i = 0; i < printData.size(); i++) {
                    	if(isExist(indexs, i)) {
                    		PrinterApi.PrnLineSpaceSet_Api((short)15,0);//设置行距
                        	PrinterApi.PrnStep_Api(10);
                    	} else {
                    		PrinterApi.PrnLineSpaceSet_Api((short)7,0);//设置行距
                    	}
                    	if(isExist(bitmapIndex, i)) {
                    		Bitmap bitmap = QRCordManage.createQRImage(printData.get(i));
                    		PrinterApi.PrnLogo_Api(bitmap);
                    	} else {
                    		PrinterApi.PrnStr_Api(printData.get(i));
                    	}
                    }
                    PrinterApi.PrnStart_Api();
        		}
        		
                ToastUtil.show(context, R.string.print_complete);
        	} else {
        		ToastUtil.show(context, R.string.cannot_print);
        	}
        } else {
            ToastUtil.show(context, R.string.print_in_pos);
        }
    }

	/**
	 * A linear scan that returns true on the first match; a null or empty list always returns
	 * false.
	 */
	private static boolean isExist(ArrayList<Integer> indexs, int i) {
		if(indexs != null && indexs.size() > 0) {
			for(int j = 0; j < indexs.size(); j++) {
				int index = indexs.get(j);
				if(i == index) {
					return true;
				}
			}
		}
		return false;
	}
}
