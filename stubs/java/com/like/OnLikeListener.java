// Stand-in for the LikeButton library (com.like), which no registry serves: own code, only the
// members the app calls.
package com.like;

/**
 * Told when a tap on a LikeButton turns its liked state on or off.
 */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
