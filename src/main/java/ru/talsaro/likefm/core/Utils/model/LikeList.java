/*
 * Gson-mapped holder for the liked-track list inside PersDO.
 */
package ru.talsaro.likefm.core.Utils.model;

import java.util.ArrayList;

public class LikeList {
    public ArrayList<LikeDO> likeList;
}
