package com.mivevo.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import camera.CameraPreference;
import camera.KeyedPreference;

import java.util.ArrayList;

/**
 * Ordered container of camera preferences, which may include nested groups searched by
 * findPreference.
 */
public class CameraPreferenceGroup extends CameraPreference {

    public ArrayList<CameraPreference> preferences = new ArrayList<CameraPreference>();

    /**
     * 构造一个 Camera 偏好群组
     *
     * @param parent     上下文
     * @param attrs      属性集
     */
    public CameraPreferenceGroup(Context parent, AttributeSet attrs) {
        super(parent, attrs);
    }

    /**
     * 添加偏好项到当前集合中
     *
     * @param preference 偏好项
     */
    public void addPreference(CameraPreference preference) {
        preferences.add(preference);
    }

    /**
     * 按下标获取偏好项
     *
     * @param index 下标
     * @return 偏好项
     */
    public CameraPreference getPreference(int index) {
        // Out-of-range indices throw IndexOutOfBoundsException from the list; no bounds check
        // here.
        return preferences.get(index);
    }

    /**
     * 在偏好列表中查找 Camera 偏好项（包括子群组）
     *
     * @param key 查找时与偏好项的 key 对比
     * @return Camera 偏好项，未找到时为 null
     */
    public KeyedPreference findPreference(String key) {
        // Depth-first search in insertion order: the first key match wins, even one inside an
        // earlier subgroup.
        for (CameraPreference p : preferences) {
            if (p instanceof KeyedPreference) {
                KeyedPreference cp = (KeyedPreference) p;
                if (cp.getKey().equals(key)) {
                    return cp;
                }
            } else if (p instanceof CameraPreferenceGroup) {
                KeyedPreference cp =
                        ((CameraPreferenceGroup) p).findPreference(key);
                if (cp != null) {
                    return cp;
                }
            }
        }
        // Also reached for an empty group or when no nested group holds the key.
        return null;
    }

    /**
     * 获取偏好列表中的偏好项个数
     *
     * @return 偏好项个数
     */
    public int getPreferenceCount() {
        return preferences.size();
    }

    /**
     * 移除偏好列表中的一个偏好项
     *
     * @param index 下标
     */
    public void removePreference(int index) {
        // Removing shifts later entries down by one, so stored indices past this one become stale.
        preferences.remove(index);
    }
}
