/*
 * Groups the animations one bubble uses: a move, a grow and four frame lists for the active, die,
 * explode and bomb states. It only stores and hands out these objects. TranslateAnim, ScaleAnim
 * and ImgAnimItem play them.
 */
package com.galtetix.talkingtom.milk.bubble.anim;

import java.util.ArrayList;
import java.util.List;

public class BubbleAnimation {
    /**
     * With the no-argument constructor the four lists start empty, while moveAnim and growAnim
     * stay null until set.
     */
    private List<ImgAnimItem> activeAnim = new ArrayList<ImgAnimItem>();
    private List<ImgAnimItem> dieAnim = new ArrayList<ImgAnimItem>();
    private List<ImgAnimItem> explodeAnim = new ArrayList<ImgAnimItem>();
    private List<ImgAnimItem> bombAnim = new ArrayList<ImgAnimItem>();
    private TranslateAnim moveAnim;
    private ScaleAnim growAnim;

    public BubbleAnimation() {
    }

    /**
     * The parameter order differs from the field order, because bombAnim comes before dieAnim and
     * explodeAnim. The lists are stored by reference as passed, so later changes to them show
     * through here.
     */
    public BubbleAnimation(TranslateAnim moveAnim, ScaleAnim growAnim, List<ImgAnimItem> activeAnim, List<ImgAnimItem> bombAnim, List<ImgAnimItem> dieAnim, List<ImgAnimItem> explodeAnim) {
        this.moveAnim = moveAnim;
        this.growAnim = growAnim;
        this.activeAnim = activeAnim;
        this.dieAnim = dieAnim;
        this.explodeAnim = explodeAnim;
        this.bombAnim = bombAnim;
    }

    public ScaleAnim getGrowAnim() {
        return growAnim;
    }

    public List<ImgAnimItem> getActiveAnim() {
        return activeAnim;
    }

    public List<ImgAnimItem> getDieAnim() {
        return dieAnim;
    }

    public List<ImgAnimItem> getExplodeAnim() {
        return explodeAnim;
    }

    public TranslateAnim getMoveAnim() {
        return moveAnim;
    }

    public List<ImgAnimItem> getBombAnim() {
        return bombAnim;
    }

    public void setMoveAnim(TranslateAnim moveAnim) {
        this.moveAnim = moveAnim;
    }

    public void setBombAnim(List<ImgAnimItem> bombAnim) {
        this.bombAnim = bombAnim;
    }
}
