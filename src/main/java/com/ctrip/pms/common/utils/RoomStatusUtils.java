/*
 * Builds the per-room action menu for a room-status screen and turns the chosen menu position into
 * a callback. It also has helpers that format arrival times, group rooms by room type name and
 * pick grade colours. showRoomProcessDialog picks an item array from the room's Status code, the
 * selected date and whether a password can be sent, and stores that last decision in static flags.
 * The click listener later works out the same branch again and reads those flags to map the
 * clicked index to an action. Item arrays and index handling match only by position, so they must
 * be edited together.
 */
package com.ctrip.pms.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.model.RoomReservationStatusInfo;
import com.ctrip.pms.common.api.model.RoomStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class RoomStatusUtils {


    /**
     * Status codes compared against RoomStatus.Status; each one selects its own item layout in
     * showRoomProcessDialog and a matching index mapping in its click listener.
     */
    public static final String kRoomStatusAVL = "AVL";
    public static final String kRoomStatusBOK = "BOK";
    public static final String kRoomStatusBLK = "BLK";
    public static final String kRoomStatusNOS = "NOS";
    public static final String kRoomStatusSTI = "STI";
    public static final String kRoomStatusLFT = "LFT";

    /**
     * Receives the action picked in the room dialog. sendPassword handles the send-password item,
     * setRoomStatus handles blocking or unblocking with a target status code, and
     * gotoOrderWithAction takes an action keyword: "Book", "CheckIn", "M&V", "CancelBook",
     * "CancelCheckIn", "Leave" or "CancelLeave".
     */
    public interface RoomDialogSelectionCallback {
        void sendPassword(RoomStatus roomstatus);

        void setRoomStatus(String roomId, String status);

        void gotoOrderWithAction(RoomStatus roomstatus, String action);
    }

    /**
     * One flag per status branch, recording whether the send-password item was added to the
     * current item array. They are static and the listener reads them at click time, so they
     * reflect the most recent showRoomProcessDialog call.
     */
    private static boolean kfSendPwdFlag = false, gfSendPwdFlag = false, ydSendPwdFlag = false,
            wrzSendPwdFlag = false, rzSendPwdFlag = false, ldSendPwdFlag = false;

    /**
     * roomstatus must be non-null, because its RoomNumber becomes the title. When Status matches
     * none of the six codes, dialogItems stays null and no dialog is created or shown. A null
     * callback leaves the menu visible, but no click triggers an action.
     */
    public static void showRoomProcessDialog(Context context, Date selectedDate, final RoomStatus roomstatus, final RoomDialogSelectionCallback callback) {
        // Reset every flag so that a branch not taken on this call cannot keep a true value left
        // over from an earlier dialog.
        kfSendPwdFlag = false;
        gfSendPwdFlag = false;
        ydSendPwdFlag = false;
        wrzSendPwdFlag = false;
        rzSendPwdFlag = false;
        ldSendPwdFlag = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(roomstatus.RoomNumber);

        Calendar now = Calendar.getInstance();
        String[] dialogItems = null;
        Date today = DateUtils.getToday();
        String roomSta = roomstatus.StayIn;
        String rommeend = roomstatus.StayOut;
        // StayIn and StayOut are parsed with a pattern that ends in a space. dt and dt2 are used
        // only by the inCompare checks in the BOK, NOS, STI and LFT branches.
        Date dt = DateUtils.parse(roomSta, "yyyy/MM/dd ");
        Date dt2 = DateUtils.parse(rommeend, "yyyy/MM/dd ");

        if (kRoomStatusBLK.equals(roomstatus.Status)) {
            // A blocked room offers the send-password item only when
            // DateUtils.geCompare(selectedDate, today) holds and roomstatus.hasLock(context) is
            // true.
            if (DateUtils.geCompare(selectedDate, today) && roomstatus.hasLock(context)) {
                gfSendPwdFlag = true;
            }

            if (gfSendPwdFlag) {
                dialogItems = new String[]{"取消关房", "下发密码", "取消"};
            } else {
                dialogItems = new String[]{"取消关房", "取消"};
            }
        } else if (kRoomStatusAVL.equals(roomstatus.Status)) {
            if (DateUtils.geCompare(selectedDate, today) && roomstatus.hasLock(context)) {
                kfSendPwdFlag = true;
            }

            // For an AVL room the layout depends on how selectedDate compares with the current
            // time: equal offers booking, check-in and blocking; earlier offers only check-in;
            // later offers booking and blocking. Example: with compareDate returning 0 and the
            // flag set, indexes 0 to 4 are book, check-in, block, send password and cancel.
            if (DateUtils.compareDate(selectedDate, now.getTime()) == 0) {
                if (kfSendPwdFlag) {
                    dialogItems = new String[]{"办理预订", "办理入住", "关房", "下发密码", "取消"};
                } else {
                    dialogItems = new String[]{"办理预订", "办理入住", "关房", "取消"};
                }
            } else if (DateUtils.compareDate(selectedDate, now.getTime()) < 0) {
                if (kfSendPwdFlag) {
                    dialogItems = new String[]{"办理入住", "下发密码", "取消"};
                } else {
                    dialogItems = new String[]{"办理入住", "取消"};
                }
            } else if (DateUtils.compareDate(selectedDate, now.getTime()) > 0) {
                if (kfSendPwdFlag) {
                    dialogItems = new String[]{"办理预订", "关房", "下发密码", "取消"};
                } else {
                    dialogItems = new String[]{"办理预订", "关房", "取消"};
                }
            }

        } else if (kRoomStatusBOK.equals(roomstatus.Status)) {
            // From here on, the rooms test DateUtils.inCompare(today, dt, dt2), so password
            // eligibility follows the stay range rather than the selected date.
            if (DateUtils.inCompare(today, dt, dt2) && roomstatus.hasLock(context)) {
                ydSendPwdFlag = true;
            }

            // A BOK room offers check-in only when selectedDate is not after now; after now, its
            // layout skips check-in and shifts cancel-booking to index 1.
            if (DateUtils.compareDate(selectedDate, now.getTime()) > 0) {
                if (ydSendPwdFlag) {
                    dialogItems = new String[]{"查看/修改", "取消预订", "下发密码", "取消"};
                } else {
                    dialogItems = new String[]{"查看/修改", "取消预订", "取消"};
                }
            } else {
                if (ydSendPwdFlag) {
                    dialogItems = new String[]{"查看/修改", "办理入住", "取消预订", "下发密码", "取消"};
                } else {
                    dialogItems = new String[]{"查看/修改", "办理入住", "取消预订", "取消"};
                }
            }
        } else if (kRoomStatusNOS.equals(roomstatus.Status)) {
            if (DateUtils.inCompare(today, dt, dt2) && roomstatus.hasLock(context)) {
                wrzSendPwdFlag = true;
            }

            if (wrzSendPwdFlag) {
                dialogItems = new String[]{"查看/修改", "办理入住", "取消预订", "下发密码", "取消"};
            } else {
                dialogItems = new String[]{"查看/修改", "办理入住", "取消预订", "取消"};
            }
        } else if (kRoomStatusSTI.equals(roomstatus.Status)) {
            if (DateUtils.inCompare(today, dt, dt2) && roomstatus.hasLock(context)) {
                rzSendPwdFlag = true;
            }

            if (rzSendPwdFlag) {
                dialogItems = new String[]{"查看/修改", "撤销入住", "离店结算", "下发密码", "取消"};
            } else {
                dialogItems = new String[]{"查看/修改", "撤销入住", "离店结算", "取消"};
            }
        } else if (kRoomStatusLFT.equals(roomstatus.Status)) {
            if (DateUtils.inCompare(today, dt, dt2) && roomstatus.hasLock(context)) {
                ldSendPwdFlag = true;
            }

            if (ldSendPwdFlag) {
                dialogItems = new String[]{"查看/修改", "恢复入住", "下发密码", "取消"};
            } else {
                dialogItems = new String[]{"查看/修改", "恢复入住", "取消"};
            }
        }

        // Each listener branch below must follow the item order chosen above. The trailing cancel
        // item has no branch of its own and reaches only the dismiss call.
        if (dialogItems != null) {
            builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int index) {
                    if (callback != null) {
                        // now is taken again at click time. The AVL and BOK branches compare
                        // selectedDate with it to tell which layout was shown.
                        Calendar now = Calendar.getInstance();

                        if (kRoomStatusBLK.equals(roomstatus.Status)) {
                            if (index == 0) {
                                // Index 0 of the blocked layout reopens the room by setting its
                                // status to AVL.
                                callback.setRoomStatus(roomstatus.RoomId, kRoomStatusAVL);
                            } else if (index == 1) {
                                if (gfSendPwdFlag) {
                                    callback.sendPassword(roomstatus);
                                }
                            }
                        } else if (kRoomStatusAVL.equals(roomstatus.Status)) {
                            // Here the later and earlier cases are tested first and the equal case
                            // falls into the final else, while the builder tested equal first.
                            // Since the three cases cannot overlap, the index mapping still lines
                            // up.
                            if (DateUtils.compareDate(selectedDate, now.getTime()) > 0) {
                                if (index == 0) {
                                    callback.gotoOrderWithAction(roomstatus, "Book");
                                } else if (index == 1) {
                                    callback.setRoomStatus(roomstatus.RoomId, kRoomStatusBLK);
                                } else if (index == 2) {
                                    // The flag check matters because, when the send-password item
                                    // was left out, index 2 of this layout is the cancel item.
                                    // Example: for a later date with no lock the items are book,
                                    // block and cancel, and clicking index 2 must send nothing.
                                    if (kfSendPwdFlag) {
                                        callback.sendPassword(roomstatus);
                                    }
                                }
                            } else if (DateUtils.compareDate(selectedDate, now.getTime()) < 0) {
                                if (index == 0) {
                                    callback.gotoOrderWithAction(roomstatus, "CheckIn");
                                } else if (index == 1) {
                                    if (kfSendPwdFlag) {
                                        callback.sendPassword(roomstatus);
                                    }
                                }
                            } else {
                                if (index == 0) {
                                    callback.gotoOrderWithAction(roomstatus, "Book");
                                } else if (index == 1) {
                                    callback.gotoOrderWithAction(roomstatus, "CheckIn");
                                } else if (index == 2) {
                                    callback.setRoomStatus(roomstatus.RoomId, kRoomStatusBLK);
                                } else if (index == 3) {
                                    if (kfSendPwdFlag) {
                                        callback.sendPassword(roomstatus);
                                    }
                                }
                            }
                        } else if (kRoomStatusBOK.equals(roomstatus.Status)) {
                            // Index 0 maps to "M&V" in both BOK layouts, so it is handled before
                            // the date comparison picks the layout.
                            if (index == 0) {
                                callback.gotoOrderWithAction(roomstatus, "M&V");
                            } else if (DateUtils.compareDate(selectedDate, now.getTime()) > 0) {
                                if (index == 1) {
                                    callback.gotoOrderWithAction(roomstatus, "CancelBook");
                                } else if (index == 2) {
                                    if (ydSendPwdFlag) {
                                        callback.sendPassword(roomstatus);
                                    }
                                }
                            } else {
                                if (index == 1) {
                                    callback.gotoOrderWithAction(roomstatus, "CheckIn");
                                } else if (index == 2) {
                                    callback.gotoOrderWithAction(roomstatus, "CancelBook");
                                } else if (index == 3) {
                                    if (ydSendPwdFlag) {
                                        callback.sendPassword(roomstatus);
                                    }
                                }
                            }
                        } else if (kRoomStatusNOS.equals(roomstatus.Status)) {
                            // The NOS layout does not depend on the date, so indexes map directly:
                            // view, check-in, cancel booking, then send password only when the
                            // flag is set.
                            if (index == 0) {
                                callback.gotoOrderWithAction(roomstatus, "M&V");
                            } else if (index == 1) {
                                callback.gotoOrderWithAction(roomstatus, "CheckIn");
                            } else if (index == 2) {
                                callback.gotoOrderWithAction(roomstatus, "CancelBook");
                            } else if (index == 3) {
                                if (wrzSendPwdFlag) {
                                    callback.sendPassword(roomstatus);
                                }
                            }
                        } else if (kRoomStatusSTI.equals(roomstatus.Status)) {
                            // An STI room maps index 1 to "CancelCheckIn" and index 2 to "Leave",
                            // with index 3 being send password or, without the flag, cancel.
                            if (index == 0) {
                                callback.gotoOrderWithAction(roomstatus, "M&V");
                            } else if (index == 1) {
                                callback.gotoOrderWithAction(roomstatus, "CancelCheckIn");
                            } else if (index == 2) {
                                callback.gotoOrderWithAction(roomstatus, "Leave");
                            } else if (index == 3) {
                                if (rzSendPwdFlag) {
                                    callback.sendPassword(roomstatus);
                                }
                            }
                        } else if (kRoomStatusLFT.equals(roomstatus.Status)) {
                            if (index == 0) {
                                callback.gotoOrderWithAction(roomstatus, "M&V");
                            } else if (index == 1) {
                                callback.gotoOrderWithAction(roomstatus, "CancelLeave");
                            } else if (index == 2) {
                                if (ldSendPwdFlag) {
                                    callback.sendPassword(roomstatus);
                                }
                            }
                        }
                        // Inside the callback check, dismiss runs after every click, including the
                        // cancel item and indexes that trigger no action.
                        dialog.dismiss();
                    }
                }
            });
            Dialog theDialog = builder.create();
            // Touching outside the dialog cancels it without calling the listener, so no callback
            // method runs.
            theDialog.setCanceledOnTouchOutside(true);
            theDialog.show();
        }
    }

    /**
     * Formats an hhmm integer as "hh:mm" by padding it to four digits and inserting a colon after
     * the second character. Times below 700 also get the next-day prefix. Example: 130 becomes
     * "0130", then "01:30" with the prefix in front; 1830 becomes "18:30" with no prefix.
     */
    public static String lastArrivalTimeIntToString(int time) {
        String timeStr = String.format("%04d", time);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(timeStr).insert(2, ":");
        if (time < 700) {
            stringBuffer.insert(0, "次日");
        }
        return stringBuffer.toString();
    }

    /**
     * Groups rooms by RoomTypeName in a LinkedHashMap, so keys keep the order in which each type
     * first appears and rooms keep list order within their type. Example: types A, B, A give
     * {A=[first, third], B=[second]}. An empty list gives an empty map, a null list throws on
     * size(), and a null RoomTypeName becomes its own key.
     */
    public static LinkedHashMap<String, ArrayList<RoomInfo>> arrangeRoomInfosToMap(List<RoomInfo> rooms) {
        LinkedHashMap<String, ArrayList<RoomInfo>> roomTypeMap = new LinkedHashMap<String, ArrayList<RoomInfo>>();
        if (rooms.size() > 0) {
            for (RoomInfo room : rooms) {
                ArrayList<RoomInfo> perRoomTypeRoom = roomTypeMap.get(room.RoomTypeName);
                if (perRoomTypeRoom == null) {
                    perRoomTypeRoom = new ArrayList<RoomInfo>();
                    roomTypeMap.put(room.RoomTypeName, perRoomTypeRoom);
                }
                perRoomTypeRoom.add(room);
            }
        }
        return roomTypeMap;
    }

    /**
     * Uses the same grouping as arrangeRoomInfosToMap, applied to reservation status entries, with
     * the same ordering and the same behaviour for empty or null input.
     */
    public static LinkedHashMap<String, ArrayList<RoomReservationStatusInfo>> arrangeRoomReservationStatusInfosToMap(List<RoomReservationStatusInfo> rooms) {
        LinkedHashMap<String, ArrayList<RoomReservationStatusInfo>> roomTypeMap = new LinkedHashMap<String, ArrayList<RoomReservationStatusInfo>>();
        if (rooms.size() > 0) {
            for (RoomReservationStatusInfo room : rooms) {
                ArrayList<RoomReservationStatusInfo> perRoomTypeRoom = roomTypeMap.get(room.RoomTypeName);
                if (perRoomTypeRoom == null) {
                    perRoomTypeRoom = new ArrayList<RoomReservationStatusInfo>();
                    roomTypeMap.put(room.RoomTypeName, perRoomTypeRoom);
                }
                perRoomTypeRoom.add(room);
            }
        }
        return roomTypeMap;
    }

    /**
     * Maps the grade codes "1" to "4" to opaque ARGB colours. Any other value, including null,
     * gets the grey fallback.
     */
    public static int getGradeBackgroundColor(String GradeType) {
        if ("1".equals(GradeType)) {
            return 0xff4ed364;
        } else if ("2".equals(GradeType)) {
            return 0xff6f9deb;
        } else if ("3".equals(GradeType)) {
            return 0xfff6824f;
        } else if ("4".equals(GradeType)) {
            return 0xffee6363;
        } else {
            return 0xffcccccc;
        }
    }

    /**
     * Turns one of four grade names into its code and reuses getGradeBackgroundColor. Names and
     * codes run in reverse: the first name checked maps to "4". Unknown names keep "0" and so get
     * the fallback grey.
     */
    public static int getGradeBackgroundColorByGradeName(String gradeName) {
        String gradeType = "0";
        if ("天字号".equals(gradeName)) {
            gradeType = "4";
        } else if ("地字号".equals(gradeName)) {
            gradeType = "3";
        } else if ("人字号".equals(gradeName)) {
            gradeType = "2";
        } else if ("和字号".equals(gradeName)) {
            gradeType = "1";
        }
        return getGradeBackgroundColor(gradeType);
    }
}
