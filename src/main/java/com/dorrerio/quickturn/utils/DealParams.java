/*
 * Builds lists of photo image ids from a User. getAllKeepFiles collects each photo's id, and
 * getUpdateHeadKeepFiles starts from that list and removes ids equal to the profile image id. Both
 * return null for a null user, and an empty list when getPhotos is null or empty.
 */
package com.dorrerio.quickturn.utils;

import android.text.TextUtils;

import com.dorrerio.quickturn.models.User;

import java.util.ArrayList;
import java.util.List;

public class DealParams {

	
	public static List<String> getAllKeepFiles(User user){
		List<String> keepFiles = new ArrayList<String>();
		if (user != null) {
			
			for (int i = 0; user.getPhotos() != null && i < user.getPhotos().size(); i++) {
				keepFiles.add(user.getPhotos().get(i).getImage_id());
			}
		}else {
			keepFiles = null;
		}
		return keepFiles;
	}
	
	/**
	 * 
	 * 处理更新头像时候需要传递的参数
	 * @param user
	 * @return
	 */
	public static List<String> getUpdateHeadKeepFiles(User user){
		List<String> keepFiles = getAllKeepFiles(user);
		if (user != null) {
			if (user.getProfile_image() != null) {
				String headImageName = user.getProfile_image().getProfile_image_id();
				for (int i = 0; keepFiles != null && i < keepFiles.size(); i++) {
					// TextUtils.equals treats two nulls as equal, so a photo with a null id
					// matches a null profile image id.
					if (TextUtils.equals(keepFiles.get(i), headImageName)) {
						keepFiles.remove(i);
					}
				}
			}
		}else {
			keepFiles = null;
		}
		return keepFiles;
	}
}
