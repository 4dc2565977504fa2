/*
 * Builds the onboarding guide as a series of AnimScene objects, each filled with bitmap sprites
 * read from assets and registered on the caller's AnimView. Every builder follows one pattern:
 * create a named scene, set its duration, construct sprites from an image path under the shared
 * static guideRes prefix, place them with init, optionally attach an Android interpolator, add
 * them to the scene, then add the scene to the view and return it. Coordinates come either from
 * the absolute screen sizes in DensityUtil or from getW, which rescales a value given for a
 * 1080-wide layout. initRes has to run before any builder, because the prefix is read when each
 * path string is concatenated.
 */
package com.talvovio.android.ui.guide;

import android.content.res.AssetManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.talvovio.android.utils.DensityUtil;

import dev.misono.anim.AnimScene;
import dev.misono.anim.AnimView;
import dev.misono.anim.sprite.FadeBitmapSprite;
import dev.misono.anim.sprite.RotateSprite;
import dev.misono.anim.sprite.ScaleUpBitmapSprite;
import dev.misono.anim.sprite.SplashColorSprite;
import dev.misono.anim.sprite.TranslateAnimSprite;

/**
 * Builds the guide animation scenes; positions are given for a 1080 px wide design.
 */
public class GuideBuilder {

    /**
     * Shared asset folder prefix for every image path below; being static, one call to initRes
     * affects all later builds.
     */
    static String guideRes="guideRes_3/";

    /**
     * Chooses the asset folder from screen density. Only densities of 3 or more assign a value,
     * and that value equals the default, so any density leaves the prefix at "guideRes_3/".
     */
    public static void initRes(float density)
    {
        if (density>=3)
        {
            guideRes="guideRes_3/";
        }
    }


    /**
     * A 100 ms scene holding only the first scene's backdrop image. Its start and end points are
     * both (0,0), so the sprite stays still.
     */
    public static AnimScene buildScaneBg(AnimView animView, AssetManager assets)
    {
        AnimScene animScene=new AnimScene("bg");
        animScene.setDuration(100);//场景时间


        // The width passed here is the raw screen width, not a getW value, so the backdrop always
        // spans the screen exactly.
        TranslateAnimSprite sp1=new TranslateAnimSprite(guideRes+"1_1.png",DensityUtil.screenW,0,100,assets);
        sp1.init(0,0,0,0);
        animScene.addSprite(sp1);



        animView.addScene(animScene);
        return animScene;
    }


    /**
     * Maps a length from the 1080 px design onto this screen. Because length is a double and the
     * divisor is 1080.0, no integer division happens. On a 720 px screen, getW(300) = 720*300/1080
     * = 200.
     */
    public static float getW(double length){
        return (float)(DensityUtil.screenW*length/1080.0);
    }
    /**
     * Scene "1": a full-screen backdrop, four images sliding in with overshoot at staggered times,
     * then a fading text image.
     */
    public static AnimScene buildScane1(AnimView animView, AssetManager assets)
     {
         AnimScene animScene=new AnimScene("1");
         animScene.setDuration(2600);//场景时间


         // The backdrop's second timing value, 2600, equals the scene duration set above.
         TranslateAnimSprite sp1=new TranslateAnimSprite(guideRes+"1_1.png",DensityUtil.screenW,0,2600,assets);
         sp1.init(0,0,0,0);
         animScene.addSprite(sp1);

         TranslateAnimSprite sp2=new TranslateAnimSprite(guideRes+"1_2.png",getW(300),0,200,assets);
         // The sprite's w is read inside init, so the constructor must already have sized it. It
         // enters at the right edge and stops 32 design px from that edge. If w is 300 on a 1080
         // screen, it stops at 1080-300-32 = 748.
         sp2.init(DensityUtil.screenW,getW(725),DensityUtil.screenW-sp2.w-getW(32),getW(725));
         sp2.setInterpolator(new OvershootInterpolator());
         animScene.addSprite(sp2);

         TranslateAnimSprite xiaosb=new TranslateAnimSprite(guideRes+"1_3.png",getW(467),200,600,assets);
         // Starts fully hidden left of the screen at x = -w and slides right to x = 325 design px,
         // staying at the same height.
         xiaosb.init(-xiaosb.w,getW(723),getW(325),getW(723));
         xiaosb.setInterpolator(new OvershootInterpolator());
         animScene.addSprite(xiaosb);

         TranslateAnimSprite sp4=new TranslateAnimSprite(guideRes+"1_4.png",getW(281),800,600,assets);
         // Rises from just below the bottom edge until its bottom edge meets the screen bottom, at
         // screenH - h. sp5 follows the same path at another x.
         sp4.init(getW(660),DensityUtil.screenH,getW(660),DensityUtil.screenH-sp4.h);
         sp4.setInterpolator(new OvershootInterpolator());
         animScene.addSprite(sp4);


         TranslateAnimSprite sp5=new TranslateAnimSprite(guideRes+"1_5.png",getW(291),1100,600,assets);
         sp5.init(getW(98),DensityUtil.screenH,getW(98),DensityUtil.screenH-sp5.h);
         sp5.setInterpolator(new OvershootInterpolator());
         animScene.addSprite(sp5);

         // FadeBitmapSprite.init takes only a position: the image fades in place rather than
         // moving.
         FadeBitmapSprite text=new FadeBitmapSprite(guideRes+"1_6.png",getW(586),1700,1000,assets);
         text.init(getW(44),getW(500));
         animScene.addSprite(text);


         animView.addScene(animScene);
         return animScene;
     }

    /**
     * Scene "3": a very wide image scrolls across, a backdrop drops in from the top, then a head
     * image, a speech image and a fading text appear in turn.
     */
    public static AnimScene buildScane3(AnimView animView, AssetManager assets)
    {
        AnimScene animScene=new AnimScene("3");
        animScene.setDuration(3900);//场景时间


        // Width 6000 is raw pixels, not passed through getW, so this image keeps its size on every
        // screen. It moves left by its full width, from x = screenW to screenW - w.
        TranslateAnimSprite train=new TranslateAnimSprite(guideRes+"2_1.png",6000,0,3000,assets);
        train.init(DensityUtil.screenW,0,DensityUtil.screenW-train.w,0);
        animScene.addSprite(train);

        TranslateAnimSprite bg=new TranslateAnimSprite(guideRes+"3_1.png",DensityUtil.screenW,1500,1500,assets);
        // Starts one full height above the screen and slides down until its top meets the top
        // edge.
        bg.init(0,-bg.h,0,0);
        animScene.addSprite(bg);

        TranslateAnimSprite head=new TranslateAnimSprite(guideRes+"3_2.png",getW(452),2300,400,assets);
        head.init(getW(280),DensityUtil.screenH,getW(280),getW(1015));
        head.setInterpolator(new OvershootInterpolator());
        animScene.addSprite(head);

        TranslateAnimSprite talk=new TranslateAnimSprite(guideRes+"3_3.png",getW(1029),2700,400,assets);
        // Integer division centers the image horizontally and drops any half pixel. With screenW
        // 1080 and w 1029, left = 540 - 514 = 26.
        int left=DensityUtil.screenW/2-talk.w/2;
        talk.init(left,-talk.h,left,getW(135));
        talk.setInterpolator(new OvershootInterpolator());
        animScene.addSprite(talk);

        // The last timing pair, 3100 and 800, adds up to the scene's 3900.
        FadeBitmapSprite text=new FadeBitmapSprite(guideRes+"3_4.png",getW(592),3100,800,assets);
        text.init(getW(244),getW(313));
        animScene.addSprite(text);

        animView.addScene(animScene);
        return animScene;
    }

    /**
     * Scene "4": background and shoes slide in from the left, a wall panel drops from the top,
     * then a leaf image and a text image rise from below.
     */
    public static AnimScene buildScane4(AnimView animView, AssetManager assets)
    {
        AnimScene animScene=new AnimScene("4");
        animScene.setDuration(2400);//场景时间

        //背景滑入
        TranslateAnimSprite sprite1=new TranslateAnimSprite(guideRes+"4_1.png",DensityUtil.screenW,0,200,assets);
        sprite1.setInterpolator(new OvershootInterpolator());
        // Start and end y are both screenH - h, so the image travels only horizontally while
        // staying bottom-aligned.
        sprite1.init(-sprite1.w,DensityUtil.screenH-sprite1.h,0,DensityUtil.screenH-sprite1.h);
        //板鞋滑入
        TranslateAnimSprite sprite2=new TranslateAnimSprite(guideRes+"4_2.png",getW(618),200,200,assets);
        sprite2.setInterpolator(new DecelerateInterpolator(1));
        sprite2.init(-sprite2.w,DensityUtil.screenH-sprite2.h,0,DensityUtil.screenH-sprite2.h);

        //壁板滑入
        TranslateAnimSprite sprite4=new TranslateAnimSprite(guideRes+"4_4.png",DensityUtil.screenW,400,600,assets);
        // sprite4 has to be constructed before sprite3, because sprite3's y position is derived
        // from sprite4.h.
        sprite4.setInterpolator(new DecelerateInterpolator(1));
        sprite4.init(0,-sprite4.h,0,0);

        TranslateAnimSprite sprite3=new TranslateAnimSprite(guideRes+"4_3.png",getW(379),200,200,assets);
        sprite3.setInterpolator(new DecelerateInterpolator(1));
        // Placed vertically at 56% of the wall panel's height, and it stops 7% of the screen width
        // short of the right edge.
        sprite3.init(DensityUtil.screenW,sprite4.h*0.56f,DensityUtil.screenW-sprite3.w-DensityUtil.screenW*0.07f,sprite4.h*0.56f);


        //叶子
        TranslateAnimSprite sprite5=new TranslateAnimSprite(guideRes+"4_5.png",getW(761),1200,600,assets);
        sprite5.setInterpolator(new DecelerateInterpolator(1));
        // The end y adds back getW(120), so the bottom 120 design px of this image stay below the
        // screen edge when it stops.
        sprite5.init(DensityUtil.screenW-sprite5.w,DensityUtil.screenH,DensityUtil.screenW-sprite5.w,DensityUtil.screenH-sprite5.h+getW(120));

        //drag text
        TranslateAnimSprite text=new TranslateAnimSprite(guideRes+"4_6.png",getW(476),1800,600,assets);
        text.init(getW(20),DensityUtil.screenH,getW(20),DensityUtil.screenH-text.h-getW(180));

        // The add order differs from the construction order: sprite5 is added before sprite4.
        // Rearranging these calls changes only the order in which the scene receives the sprites,
        // not their positions.
        animScene.addSprite(sprite1);
        animScene.addSprite(sprite2);
        animScene.addSprite(sprite3);
        animScene.addSprite(sprite5);
        animScene.addSprite(sprite4);
        animScene.addSprite(text);
        animView.addScene(animScene);
        return animScene;
    }

    /**
     * Scene "5", 6000 ms long: room pieces slide in, small items follow at 100 ms steps, then
     * characters, texts and a large final image that scales up.
     */
    public static AnimScene buildScane5(AnimView animView, AssetManager assets)
    {
        AnimScene animScene=new AnimScene("5");
        animScene.setDuration(6000);//场景时间

        TranslateAnimSprite wall=new TranslateAnimSprite(guideRes+"5_1.png",DensityUtil.screenW,0,400,assets);
        wall.init(0,-wall.h,0,0);
        wall.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite floor=new TranslateAnimSprite(guideRes+"5_2.png",DensityUtil.screenW,0,400,assets);
        floor.init(0,DensityUtil.screenH,0,DensityUtil.screenH-floor.h);
        floor.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite sofa=new TranslateAnimSprite(guideRes+"5_3.png",getW(532),0,400,assets);
        sofa.init(-sofa.w,getW(843),0,getW(843));
        sofa.setInterpolator(new DecelerateInterpolator(1));

        ScaleUpBitmapSprite apple=new ScaleUpBitmapSprite(guideRes+"5_4.png",getW(312),400,400,assets);
        // For ScaleUpBitmapSprite, init takes a center point and a start and end scale.
        // Subtracting h/2 puts the image's vertical center at 1446 design px while it grows from
        // 10% to full size.
        apple.init(getW(279),getW(1446)-apple.h/2,0.1f,1f);
        apple.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite shirt=new TranslateAnimSprite(guideRes+"5_5.png",getW(370),500,400,assets);
        shirt.init(getW(612),DensityUtil.screenH,getW(612),DensityUtil.screenH-shirt.h-getW(54));
        shirt.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite kz=new TranslateAnimSprite(guideRes+"5_5_1.png",getW(203),600,400,assets);
        kz.init(-kz.w,getW(1000),getW(105),getW(1000));
        kz.setInterpolator(new DecelerateInterpolator(1));

        // The width 141f is raw pixels, unlike the getW widths around it.
        TranslateAnimSprite xn=new TranslateAnimSprite(guideRes+"5_6.png",141f,700,400,assets);
        xn.init(0,DensityUtil.screenH,getW(438),DensityUtil.screenH-getW(189));
        xn.setInterpolator(new DecelerateInterpolator(1));

        //ws
        TranslateAnimSprite wsRR=new TranslateAnimSprite(guideRes+"5_7.png",getW(111),800,400,assets);
        // Starts above and to the left of the screen, so it enters diagonally toward (790, 1146)
        // design px.
        wsRR.init(-wsRR.w,-wsRR.h,getW(790),getW(1146));
        wsRR.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite wsLL=new TranslateAnimSprite(guideRes+"5_8.png",getW(161),900,400,assets);
        wsLL.init(DensityUtil.screenW,-wsLL.h,getW(580),getW(1300));
        wsLL.setInterpolator(new DecelerateInterpolator(1));

        //鞋
        TranslateAnimSprite shoesL=new TranslateAnimSprite(guideRes+"5_9.png",getW(133),1000,400,assets);
        // Both shoes start at half the screen height, off opposite sides, and end at different
        // design points.
        shoesL.init(-shoesL.w,DensityUtil.screenH/2,getW(537),getW(1152));
        shoesL.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite shoesR=new TranslateAnimSprite(guideRes+"5_10.png",getW(133),1100,400,assets);
        shoesR.init(DensityUtil.screenW,DensityUtil.screenH/2,getW(825),getW(1322));
        shoesR.setInterpolator(new DecelerateInterpolator(1));

        //step
        FadeBitmapSprite step1=new FadeBitmapSprite(guideRes+"5_11.png",getW(133),1200,400,assets);
        // The three step images fade in place at 100 ms intervals, at 1200, 1300 and 1400.
        step1.init(getW(768),getW(1100));
        step1.setInterpolator(new DecelerateInterpolator(1));
        FadeBitmapSprite step2=new FadeBitmapSprite(guideRes+"5_12.png",getW(133),1300,400,assets);
        step2.init(getW(576),getW(1236));
        step2.setInterpolator(new DecelerateInterpolator(1));
        FadeBitmapSprite step3=new FadeBitmapSprite(guideRes+"5_13.png",getW(133),1400,400,assets);
        step3.init(getW(684),getW(1550));
        step3.setInterpolator(new DecelerateInterpolator(1));

        //cy
        TranslateAnimSprite cy=new TranslateAnimSprite(guideRes+"5_14.png",getW(116),1800,400,assets);
        cy.init(0,DensityUtil.screenH,getW(336),getW(342));
        cy.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite xiaosb=new TranslateAnimSprite(guideRes+"5_15.png",getW(504),2400,600,assets);
        xiaosb.init(DensityUtil.screenW,getW(285),DensityUtil.screenW-xiaosb.w-getW(190),getW(285));
        xiaosb.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite badegg=new TranslateAnimSprite(guideRes+"5_16.png",getW(480),3200,600,assets);
        badegg.init(getW(20),DensityUtil.screenH,getW(20),DensityUtil.screenH-badegg.h);
        badegg.setInterpolator(new DecelerateInterpolator(1));
        TranslateAnimSprite text2=new TranslateAnimSprite(guideRes+"5_18.png",getW(287),3200,600,assets);
        text2.init(getW(540),DensityUtil.screenH,getW(540),DensityUtil.screenH-getW(330));
        text2.setInterpolator(new DecelerateInterpolator(1));
        TranslateAnimSprite text1=new TranslateAnimSprite(guideRes+"5_17.png",getW(585),4000,400,assets);
        text1.init(-text1.w,getW(30),getW(48),getW(30));
        text1.setInterpolator(new DecelerateInterpolator(1));

        ScaleUpBitmapSprite wooo=new ScaleUpBitmapSprite(guideRes+"5_19.png",getW(1770),5200,1100,assets);
        // Centered on the screen, this image grows from 1% to 120%. Its design width of 1770
        // already exceeds the 1080 layout.
        wooo.init(DensityUtil.screenW/2,DensityUtil.screenH/2,0.01f,1.2f);

        // floor is added before wall, the reverse of the order in which they are built.
        animScene.addSprite(floor);
        animScene.addSprite(wall);
        animScene.addSprite(sofa);
        animScene.addSprite(apple);
        animScene.addSprite(shirt);
        animScene.addSprite(kz);
        animScene.addSprite(xn);
        animScene.addSprite(wsRR);
        animScene.addSprite(wsLL);
        animScene.addSprite(shoesL);
        animScene.addSprite(shoesR);
        animScene.addSprite(step1);
        animScene.addSprite(step2);
        animScene.addSprite(step3);
        animScene.addSprite(cy);
        animScene.addSprite(xiaosb);
        animScene.addSprite(badegg);
        animScene.addSprite(text2);
        animScene.addSprite(text1);
        animScene.addSprite(wooo);

        animView.addScene(animScene);
        return animScene;
    }

    /**
     * Scene "6": a backdrop fades in, a phone image slides from the right, then a logo and three
     * text images scale up one after another with overshoot.
     */
    public static AnimScene buildScane6(AnimView animView, AssetManager assets)
    {
        AnimScene animScene=new AnimScene("6");
        animScene.setDuration(2400);

        FadeBitmapSprite bg=new FadeBitmapSprite(guideRes+"6_1.png",DensityUtil.screenW,0,400,assets);
        bg.init(0,0);

        TranslateAnimSprite tel=new TranslateAnimSprite(guideRes+"6_2.png",getW(922),400,400,assets);
        tel.init(DensityUtil.screenW,getW(132),DensityUtil.screenW-tel.w,getW(132));
        tel.setInterpolator(new OvershootInterpolator());

        ScaleUpBitmapSprite slg=new ScaleUpBitmapSprite(guideRes+"6_3.png",getW(519),800,400,assets);
        // Adding w/2 and subtracting h/2 turn the left edge of 298 design px and the bottom gap of
        // 100 design px into the center point that ScaleUpBitmapSprite expects.
        slg.init(getW(298)+slg.w/2,DensityUtil.screenH-slg.h/2-getW(100),0,1f);
        slg.setInterpolator(new OvershootInterpolator());

        // The width 421 is raw pixels. The three text images start 400 ms apart, each centered by
        // adding half its own size to a design-space top-left corner.
        ScaleUpBitmapSprite text1=new ScaleUpBitmapSprite(guideRes+"6_4.png",421,1200,400,assets);
        text1.init(getW(105)+text1.w/2,getW(84)+text1.h/2,0f,1f);
        text1.setInterpolator(new OvershootInterpolator());
        ScaleUpBitmapSprite text2=new ScaleUpBitmapSprite(guideRes+"6_5.png",421,1600,400,assets);
        text2.init(getW(630)+text2.w/2,getW(346)+text2.h/2,0f,1f);
        text2.setInterpolator(new OvershootInterpolator());
        ScaleUpBitmapSprite text3=new ScaleUpBitmapSprite(guideRes+"6_6.png",421,2000,400,assets);
        text3.init(getW(58)+text3.w/2,getW(940)+text3.h/2,0f,1f);
        text3.setInterpolator(new OvershootInterpolator());

        animScene.addSprite(bg);
        animScene.addSprite(tel);
        animScene.addSprite(slg);
        animScene.addSprite(text1);
        animScene.addSprite(text2);
        animScene.addSprite(text3);

        animView.addScene(animScene);
        return animScene;
    }

    /**
     * Scene "7": a color splash, wall and floor images, furniture, characters sliding from each
     * side, and a closing text that fades in.
     */
    public static AnimScene buildScane7(AnimView animView, AssetManager assets)
    {
        AnimScene animScene=new AnimScene("7");
        animScene.setDuration(4000);//场景时间

        // This sprite takes no image path and no assets, only two timing values and a color, so it
        // is built without any bitmap.
        SplashColorSprite splashColorSprite=new SplashColorSprite(0,400,0xffffff);

        // The wall and floor receive a timing value of 1, where most sprites here use 400.
        FadeBitmapSprite wall=new FadeBitmapSprite(guideRes+"7_1.png",DensityUtil.screenW,200,1,assets);
        wall.init(0,0);
        wall.setInterpolator(new DecelerateInterpolator(1));

        FadeBitmapSprite floor=new FadeBitmapSprite(guideRes+"7_2.png",DensityUtil.screenW,200,1,assets);
        floor.init(0,DensityUtil.screenH-floor.h);
        floor.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite sofa=new TranslateAnimSprite(guideRes+"7_3.png",getW(610),800,400,assets);
        sofa.init(-sofa.w,getW(414),0,getW(414));
        sofa.setInterpolator(new DecelerateInterpolator(1));

        ScaleUpBitmapSprite light=new ScaleUpBitmapSprite(guideRes+"7_4.png",getW(152),800,400,assets);
        light.init(DensityUtil.screenW-getW(110),getW(194),0.1f,1f);
        light.setInterpolator(new DecelerateInterpolator(1));


        TranslateAnimSprite draw=new TranslateAnimSprite(guideRes+"7_5.png",getW(442),800,400,assets);
        draw.init(getW(72),-draw.h,getW(72),getW(24));
        draw.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite xiaosb=new TranslateAnimSprite(guideRes+"7_6.png",getW(1040),1200,400,assets);
        xiaosb.init(DensityUtil.screenW/2-xiaosb.w/2,DensityUtil.screenH,DensityUtil.screenW/2-xiaosb.w/2,DensityUtil.screenH-xiaosb.h);
        xiaosb.setInterpolator(new DecelerateInterpolator(1));


        TranslateAnimSprite sb1=new TranslateAnimSprite(guideRes+"7_7.png",341f,1600,400,assets);
        // Enters from the bottom-right corner and stops 140 design px above the bottom, flush with
        // the right edge.
        sb1.init(DensityUtil.screenW,DensityUtil.screenH,DensityUtil.screenW-sb1.w,DensityUtil.screenH-sb1.h-getW(140));
        sb1.setInterpolator(new DecelerateInterpolator(1));
        TranslateAnimSprite sb2=new TranslateAnimSprite(guideRes+"7_8.png",468f,1800,400,assets);
        sb2.init(-sb2.w,DensityUtil.screenH,0,DensityUtil.screenH-sb2.h-getW(140));
        sb2.setInterpolator(new DecelerateInterpolator(1));

        TranslateAnimSprite sb3=new TranslateAnimSprite(guideRes+"7_9.png",682f,2000,400,assets);
        // Moves down by its own height, from bottom edge to bottom edge, and stops with its left
        // part 120 design px off screen.
        sb3.init(-sb3.w,DensityUtil.screenH-getW(1416)-sb3.h,-getW(120),DensityUtil.screenH-getW(1416));
        sb3.setInterpolator(new DecelerateInterpolator(1));
        TranslateAnimSprite sb4=new TranslateAnimSprite(guideRes+"7_10.png",344f,2200,400,assets);
        sb4.init(DensityUtil.screenW,DensityUtil.screenH-getW(1316)-sb4.h,DensityUtil.screenW-sb4.w,DensityUtil.screenH-getW(1316));
        sb4.setInterpolator(new DecelerateInterpolator(1));


        FadeBitmapSprite text=new FadeBitmapSprite(guideRes+"7_11.png",882f,2800,1200,assets);
        // Horizontally centered using integer division, with the top placed 200 design px above
        // the screen bottom.
        text.init(DensityUtil.screenW/2-text.w/2,DensityUtil.screenH-getW(200));
        text.setInterpolator(new DecelerateInterpolator(1f));


        // The splash is added after the wall and floor and before the rest of the sprites.
        animScene.addSprite(floor);
        animScene.addSprite(wall);
        animScene.addSprite(splashColorSprite);
        animScene.addSprite(sofa);
        animScene.addSprite(light);
        animScene.addSprite(draw);
        animScene.addSprite(sb3);
        animScene.addSprite(sb2);
        animScene.addSprite(sb4);
        animScene.addSprite(sb1);
        animScene.addSprite(xiaosb);
        animScene.addSprite(text);

        animView.addScene(animScene);
        return animScene;
    }

    /**
     * Scene "Test" reuses the scene 4 images with other sprite types: a fade, a rotation, a bounce
     * and a scale. Its widths are fractions of screenW rather than getW values.
     */
    public static AnimScene buildScaneTest(AnimView animView, AssetManager assets)
    {
        AnimScene animScene=new AnimScene("Test");
        animScene.setDuration(5000);//场景时间

        //背景滑入
        FadeBitmapSprite sprite1=new FadeBitmapSprite(guideRes+"4_1.png",DensityUtil.screenW,0,800,assets);
        sprite1.setInterpolator(new OvershootInterpolator(1.4f));
        sprite1.init(0,DensityUtil.screenH-sprite1.h);


        //旋转
        RotateSprite sprite2=new RotateSprite(guideRes+"4_2.png",DensityUtil.screenW*0.56f,1000,4000,assets);
        sprite2.setInterpolator(new DecelerateInterpolator(1));
        // The center point is half the sprite's size from the left and bottom edges, so the image
        // sits in the bottom-left corner while rotating by 180.
        sprite2.init(sprite2.w/2,DensityUtil.screenH-sprite2.h/2,180,true);


        // BounceInterpolator makes the panel bounce at its top-aligned stop after dropping from
        // above.
        TranslateAnimSprite sprite4=new TranslateAnimSprite(guideRes+"4_4.png",DensityUtil.screenW,2000,800,assets);
        sprite4.setInterpolator(new BounceInterpolator());
        sprite4.init(0,-sprite4.h,0,0);

        ScaleUpBitmapSprite sprite3=new ScaleUpBitmapSprite(guideRes+"4_3.png",DensityUtil.screenW*0.35f,1000,400,assets);
        sprite3.setInterpolator(new DecelerateInterpolator(1));
        // Uses sprite4.h just as scene 4 does, so sprite4 has to exist first. Here the values are
        // passed as a center point with a 0.1 to 1 scale.
        sprite3.init(DensityUtil.screenW-sprite3.w-DensityUtil.screenW*0.07f,sprite4.h*0.56f,0.1f,1f);


        //叶子
        TranslateAnimSprite sprite5=new TranslateAnimSprite(guideRes+"4_5.png",DensityUtil.screenW*0.7f,3000,2000,assets);
        sprite5.setInterpolator(new DecelerateInterpolator(2));
        // Unlike scene 4's version, it rises until its bottom meets the screen bottom.
        sprite5.init(DensityUtil.screenW-sprite5.w,DensityUtil.screenH,DensityUtil.screenW-sprite5.w,DensityUtil.screenH-sprite5.h);



        animScene.addSprite(sprite1);
        animScene.addSprite(sprite2);
        animScene.addSprite(sprite3);
        animScene.addSprite(sprite5);
        animScene.addSprite(sprite4);
        animView.addScene(animScene);
        return animScene;
    }
}
