/*
 * A process-wide registry that passes events to registered listeners. Status listeners are kept in
 * a list that register, unregister and ChangeGiftStatusCallback guard by locking the list itself.
 * A single tip listener receives new-message counts.
 */
package com.priravan.usercenter.sdk.control;

import com.priravan.usercenter.sdk.inter.OnStatusChanged;
import com.priravan.usercenter.sdk.inter.TipbroadcastInter;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityControl {
	private static BaseActivityControl sInstance;
	private List<OnStatusChanged> list = new ArrayList<OnStatusChanged>();
	private TipbroadcastInter tipbroadcastInter;

	private BaseActivityControl() {
	}

	public static BaseActivityControl getInstance() {
		if (sInstance == null) {
			sInstance = new BaseActivityControl();
		}
		return sInstance;
	}

	public List<OnStatusChanged> getList() {
		return list;
	}

	public void registerChangeStatus(OnStatusChanged sc) {
		synchronized (list) {
			// Null listeners and duplicates are ignored, so each listener is notified at most once
			// per event.
			if (sc != null && !list.contains(sc)) {
				list.add(sc);
			}
		}
	}
	public void checkNewMsg(int msgNum){
		// Counts are dropped while no tip listener is set.
		if(tipbroadcastInter != null){
			tipbroadcastInter.tipRefresh(msgNum);
		}
	}

	public void unregisterChangeStatus(OnStatusChanged sc) {
		synchronized (list) {
			if (list.contains(sc)) {
				list.remove(sc);
			}
		}
	}

	public void ChangeGiftStatusCallback(Long id, String state) {
		synchronized (list) {
			// Iterating while holding the lock means a listener must not register or unregister
			// from inside changeStatus. Doing so would change the list mid-iteration.
			for (OnStatusChanged sc : list) {
				sc.changeStatus(id, state);
			}
		}
	}

	public TipbroadcastInter getTipbroadcastInter() {
		return tipbroadcastInter;
	}

	public void setTipbroadcastInter(TipbroadcastInter tipbroadcastInter) {
		this.tipbroadcastInter = tipbroadcastInter;
	}
	
	
}
