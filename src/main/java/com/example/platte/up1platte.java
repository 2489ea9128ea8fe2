/*
 * A custom Android view that animates a crank-driven lever mechanism walking sideways over a grid
 * of small rectangles, and that changes the animation through swipes. onTouchEvent records where
 * each touch starts and ends and sorts the swipe into a direction code. onDraw applies that code
 * once, changing either the phase offset al0 (horizontal swipes, which set travel speed and
 * direction) or the speed level zf (vertical swipes). It then advances the crank angle, redraws
 * the arm, rods, crossbar, wheels and grid, and posts the next frame through the Handler. Both
 * methods share the touch fields and swipeDirection, so input only takes effect on the next draw.
 */
package com.example.platte;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Animation mit Wischeingabe
 **/
public class up1platte extends View {

    /**
     * Distances from the current grid point to the left and right ends of the long middle arm
     * segment.
     */
    double distanceRight,distanceLeft;
    int column,row;
    double angleStep;
    Paint p = new Paint();
    /**
     * The start point is copied in from ix_down_now only on ACTION_UP, so onDraw always sees the
     * start and end of the same finished swipe.
     */
    private int ix_up,iy_up,ix_down,iy_down; private Handler handler;
    /**
     * The -1 sentinel tells onDraw that no touch has happened yet and that the view centre should
     * be used instead.
     */
    private int ix_down_now = -1, iy_down_now = -1; //Aufsetzpunkt der laufenden Wischaktion
    /**
     * The starting value is overwritten on the first frame, because zf starts at 3 and that sets
     * 25 ms.
     */
    private int frameDelay = 160;
    private Random zuf = new Random();
    /**
     * al is the crank angle in degrees, kept in 0..<360. al0 is the phase lead of the second crank
     * over the first. pi evaluates to Math.PI.
     */
    double al = 0, al0 = 30, pi = 4 * Math.atan(1.0);
    int idx, idy, rowspacing, columnspacing; //Dimensionen des Rasters
    /**
     * Everything here except moveOffset is recomputed every frame. moveOffset adds up the
     * horizontal travel across frames and keeps its fractional part.
     */
    double slope,crankRadius,offsetx,offsety,moveOffset;
    /**
     * Pixel sizes derived from the view size on each frame. leftX/leftY and rightX/rightY keep the
     * ends of the middle arm segment for the grid test.
     */
    int rodLength, wheelRadius,leftX,rightX,leftY,rightY,baseY,shortArm, armLength, pivotX,x1s,x2s,y1s,y2s,centerX,iheight,rodOffset;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so r runs on
     * the UI thread.
     */
    public up1platte(Context context) {
        super(context);setFocusable(true);handler = new Handler();}
    // eingabe: -1 Erlaeuterungen, 1 Diagnoseanzeige; swipeDirection: letzte Wischrichtung; zf: Geschwindigkeitsstufe 1..5
    private int eingabe = -1; private int swipeDirection = 0; private int zf=3;

    /**
     * Posting this with a delay is the only thing that keeps frames coming, because each
     * invalidate leads to another onDraw.
     */
    private Runnable r = new Runnable() {public void run(){invalidate();}};

    protected void onDraw(Canvas canvas) {super.onDraw(canvas);
        // On the first draw, start and end are both set to the centre, which gives a zero-length
        // swipe that none of the swipe tests accept.
        if ((ix_down_now==-1)&&(iy_down_now==-1)){ix_down_now = getWidth()/2; ix_down = ix_down_now; ix_up = ix_down;iy_down_now = getHeight()/2; iy_down = iy_down_now;iy_up = iy_down;}
        //Diagonales Wischen ueber den ganzen Bildschirm schaltet die Diagnoseanzeige ein bzw. aus
        if ((ix_down < (int) (0.15*getWidth()))&&(ix_up > (int) (0.85*getWidth()))&&(iy_down > (int) (0.85*getHeight()))&&(iy_up < (int) (0.15*getHeight()))) {eingabe = 1;}
        // The opposite diagonal, from top-left to bottom-right, switches the diagnostics off. With
        // a 1000x2000 view the swipe must start at x<150, y<300 and end at x>850, y>1700.
        if ((ix_down < (int) (0.15*getWidth()))&&(ix_up > (int) (0.85*getWidth()))&&(iy_down < (int) (0.15*getHeight()))&&(iy_up > (int) (0.85*getHeight()))) {eingabe = 0;}
        // Two nested grey frames, inset by 1 px and 10 px.
        if (eingabe ==1) { p.setColor(Color.LTGRAY);p.setStrokeWidth(1);
            canvas.drawLine(1, 1, 1, canvas.getHeight() - 1, p);
            canvas.drawLine(1, canvas.getHeight() - 1, canvas.getWidth() - 1, canvas.getHeight() - 1, p);
            canvas.drawLine(canvas.getWidth() - 1, canvas.getHeight() - 1, canvas.getWidth() - 1, 1, p);
            canvas.drawLine(canvas.getWidth() - 1, 1, 1, 1, p);
            canvas.drawLine(10, 10, 10, canvas.getHeight() - 10, p);
            canvas.drawLine(10, canvas.getHeight() - 10, canvas.getWidth() - 10, canvas.getHeight() - 10, p);
            canvas.drawLine(canvas.getWidth() - 10, canvas.getHeight() - 10, canvas.getWidth() - 10, 10, p);
            canvas.drawLine(canvas.getWidth() - 10, 10, 10, 10, p);
        }
        // swipeDirection is reset to 0 once applied, so one swipe gives exactly one step even though onDraw
        // runs every frame. al0 moves in steps of 15 and is clamped to -90..90.
        if (swipeDirection==1){al0=al0+15;if (al0>90) {al0=90;}swipeDirection=0;}
        if (swipeDirection==-1){al0=al0-15;if (al0<-90) {al0=-90;}swipeDirection=0;}
        // Swiping down lowers the speed level and swiping up raises it, kept within 1..5.
        if (swipeDirection==-2){ if (zf>1){zf=zf-1;} swipeDirection=0;}
        if (swipeDirection==2){ if (zf<5){zf=zf+1;}swipeDirection=0;}

        // frameDelay is the time in ms between frames, and angleStep is the degrees per frame.
        // For example, zf 3 gives 25 ms and 5 degrees, which is 72 frames per turn. These must be
        // set before al and moveOffset use angleStep below.
        if (zf == 1) {frameDelay=100;angleStep=5;}
        if (zf == 2) {frameDelay=50;angleStep=5;}
        if (zf == 3) {frameDelay=25;angleStep=5;}
        if (zf == 4) {frameDelay=25;angleStep=10;}
        if (zf == 5) {frameDelay=25;angleStep=20;}

        String s =  "";
        // This shows only until the first completed touch, which sets eingabe to 0 in
        // onTouchEvent.
        if (eingabe ==-1) { p.setColor(Color.BLACK); p.setTextSize(20);
            s="Erläuterungen:";canvas.drawText(s,30,20,p);
            s="Wischen horizontal: Änderung der Fahrgeschwindigkeit";canvas.drawText(s,50,40,p);
            s="Wischen vertikal: Animation läuft schneller/langsamer";canvas.drawText(s,50,60,p);
            s="Bem.: Diese Erläuterungen werden gelöscht nach erster Wischaktion";canvas.drawText(s,50,80,p);}
        // Shows the last swipe points, the canvas and view sizes, both angles and the speed level.
        if (eingabe ==1) { p.setColor(Color.BLUE); p.setTextSize(20);
            s="ix_down,iy_down:";canvas.drawText(s,30,30,p);
            canvas.drawText(String.valueOf(ix_down),200,30,p);
            canvas.drawText(String.valueOf(iy_down),270,30,p);
            s="ix_up,iy_up:";canvas.drawText(s,30,50,p);
            canvas.drawText(String.valueOf(ix_up),200,50,p);
            canvas.drawText(String.valueOf(iy_up),270,50,p);
            s="canvas b h:";canvas.drawText(s,30,70,p);
            canvas.drawText(String.valueOf(canvas.getWidth()),200,70,p);
            canvas.drawText(String.valueOf(canvas.getHeight()),270,70,p);
            s="b h:";canvas.drawText(s,30,90,p);
            canvas.drawText(String.valueOf(getWidth()),200,90,p);
            canvas.drawText(String.valueOf(getHeight()),270,90,p);
            s="al al0 ispeed:";canvas.drawText(s,30,110,p);
            canvas.drawText(String.valueOf(al),200,110,p);
            canvas.drawText(String.valueOf(al0),270,110,p);
            canvas.drawText(String.valueOf(zf),340,110,p);
        }
        // Every angleStep (5, 10 or 20) divides 360, so al reaches exactly 360 and wraps to 0.
        al=al+angleStep;if (al>=360) {al=0;}
        crankRadius = 0.03*getWidth(); //Zeigerlaenge 3% der Bildbreite
        // offsetx and offsety add up the two crank vectors at al and al+al0. slope grows with the
        // height difference between them. With al0=0, slope and offsetx are 0 and offsety is
        // -2*crankRadius*cos(al), so the arm bobs without tilting.
        slope = 0.6 * crankRadius / (0.25*getWidth());  offsetx = crankRadius * (Math.sin(pi / 180 * al) - Math.sin(pi / 180 * (al + al0)));  offsety = crankRadius * (-Math.cos(pi / 180 * al) - Math.cos(pi / 180 * (al + al0)));
        slope = slope * (Math.cos(pi / 180 * (al + al0)) - Math.cos(pi / 180 * al));
        centerX = (int) (0.5 * getWidth()); //Mitte auf der x-Achse
        baseY = (int) (0.5*getHeight());      //Baseline muss sich einmitten
        armLength = (int) (0.25 * getWidth());   //Der lange Arm
        shortArm = (int) (0.05 * getWidth());        //Kurzer Arm
        rodOffset = (int) (0.1 * getWidth());     //Abstand zentrale Stange von Achsmitte
        iheight = (int) (0.03 * getHeight());          //Hoehe des kurzen Arms;
        rodLength = (int) (0.1 * getHeight());          //Laenge der zentralen Stange;
        wheelRadius = (int) (0.08 * getHeight());         //Radius des Jochrads;
        //Fortbewegung pro Bild, am Bildrand wird umgebrochen
        moveOffset += 2 * crankRadius / (360 / angleStep) * Math.sin(0.5 * al0 * pi /180);
        // Wrapping keeps moveOffset within half a width of the centre, so the mechanism reappears
        // at the other edge.
        if (moveOffset > 0.5 * getWidth()) { moveOffset = moveOffset - getWidth();};
        if (moveOffset < -0.5 * getWidth()) { moveOffset = moveOffset + getWidth();};
        pivotX = centerX + (int) moveOffset;  //long arms pivot
        // (1) Draw a line from long arm left edge to right edge
        p.setColor(Color.BLACK); p.setStrokeWidth(10);
        // The arm is drawn as three joined segments tilted about pivotX. Since screen y grows
        // downward, subtracting slope times distance raises the right side. Both short ends are
        // offset by iheight.
        x1s = pivotX-armLength-shortArm + (int) offsetx;
        y1s = baseY-iheight  - (int) (offsety-slope*(armLength+shortArm));
        x2s = x1s + shortArm; //Gerade in Richtung +x zeichnen
        y2s = baseY  - (int) (offsety-slope*armLength);
        canvas.drawLine(x1s, y1s, x2s, y2s, p);
        x1s = x2s ; y1s = y2s; x2s = x1s + 2*armLength; y2s = y1s  - (int) (slope*2*armLength);
        canvas.drawLine(x1s, y1s, x2s, y2s, p);
        // Only the middle segment's ends take part in the grid coloring.
        leftX = x1s; leftY = y1s; rightX = x2s; rightY = y2s;
        x1s = x2s ; y1s = y2s; x2s = x1s + shortArm; y2s = y1s  - iheight - (int) (slope*shortArm);
        canvas.drawLine(x1s, y1s, x2s, y2s, p);
        // (2) Now the outer rods
        p.setStrokeWidth(2);
        // The rods stand at rodOffset on each side of the pivot. Their height is
        // rodLength+1.5*wheelRadius, and they lean in x by slope.
        x1s = (pivotX-rodOffset)   + (int) offsetx;
        y1s = baseY - (int) (offsety-slope*rodOffset);
        x2s = x1s - (int) (slope*(rodLength+1.5*wheelRadius));
        y2s = y1s - (int) (rodLength+1.5*wheelRadius);
        canvas.drawLine(x1s,y1s,x2s,y2s,p);
        x1s = pivotX + rodOffset    + (int) offsetx;//Punkt auf der Achsmitte
        y1s = baseY - (int) (offsety+slope*rodOffset);
        x2s = x1s- (int) (slope*(rodLength+1.5*wheelRadius));
        y2s = y1s- (int) (rodLength+1.5*wheelRadius);
        canvas.drawLine(x1s,y1s,x2s,y2s,p);
        // (3)  obere Querstange
        x1s = (pivotX-rodOffset - (int) (1.5*wheelRadius))    + (int) offsetx - (int) (slope*rodLength);
        y1s = baseY - (int) (offsety-slope*rodOffset)  - rodLength+ (int) (1.5*wheelRadius*slope);
        x2s = pivotX+rodOffset+ (int) (1.5*wheelRadius)   + (int) offsetx - (int) (slope*rodLength);
        y2s = baseY - (int) (offsety+slope*rodOffset)  - rodLength- (int) (1.5*wheelRadius*slope);
        canvas.drawLine(x1s, y1s, x2s, y2s, p);
        // (4) Nun die Jochraeder
        x1s = (pivotX-rodOffset)    + (int) offsetx - (int) (slope*rodLength);//Punkt auf der Achsmitte
        y1s = baseY  - (int) (offsety-slope*rodOffset)  - rodLength;
        RectF rl = new RectF(x1s-wheelRadius, y1s - wheelRadius, x1s+wheelRadius, y1s + wheelRadius);
        canvas.drawArc(rl,(float) (180+al+al0),180,true,p);
        x1s = pivotX+rodOffset    + (int) offsetx - (int) (slope*rodLength); //Punkt auf der Achsmitte
        y1s = baseY  - (int) (offsety+slope*rodOffset)  - rodLength;
        RectF rr = new RectF(x1s-wheelRadius, y1s - wheelRadius, x1s+wheelRadius, y1s + wheelRadius);
        canvas.drawArc(rr,(float) (180-al),180,true,p);
// Raster fuer Schleifvorgang
        idx = (int) (0.005*getWidth());  idy = (int) (0.01*getHeight());  columnspacing = (int) (0.02 * getWidth());
        rowspacing = (int) (0.03 * getHeight());
        // The crank offset moves the arm at most 2*crankRadius below baseY, so the grid starts
        // just under the lowest arm position.
        baseY = baseY + (int) (2*crankRadius) + (int) (0.5*rowspacing); //Offset des Rasters mit 11 Reihen
        // The grid is rebuilt every frame, so jitter never builds up from one frame to the next.
        int [] [] igx = new int [49] [11];
        int [] [] igy = new int [49] [11];
        for (column = 0; column <= 48; column++) {
            for (row = 0; row <= 10; row++){
                igx[column][row] = centerX  + (column-24) * columnspacing;
                igy[column][row]  = baseY + row * rowspacing;
                p.setColor(Color.GRAY);

                distanceLeft = Math.sqrt((leftX - igx[column][row]) * (leftX - igx[column][row]) + (leftY - igy[column][row]) * (leftY - igy[column][row]));
                distanceRight = Math.sqrt((rightX - igx[column][row]) * (rightX - igx[column][row]) + (rightY - igy[column][row]) * (rightY - igy[column][row]));
                //Punkte nahe den Armenden werden gruen bzw. rot und zufaellig verschoben
                if ((distanceLeft < 3 * crankRadius) || (distanceRight < 3 * crankRadius)) {
                p.setColor(Color.GREEN);
                float delta = (float) (1 * (zuf.nextFloat() - 0.5));
                igx[column][row] = igx[column][row] + (int) (idx * delta);
                if ( (row > 0)|| (delta > 0)) {
                    igy[column][row] = igy[column][row] + (int) (idy * delta);}
                }
                // Points within 1.5 radii also pass the green test, so they get both shifts and
                // end up red.
                if ((distanceLeft < 1.5* crankRadius) || (distanceRight < 1.5 * crankRadius)) {
                        p.setColor(Color.RED);
                        float delta = (float) (2 * (zuf.nextFloat() - 0.5));
                        igx[column][row] = igx[column][row] + (int) (idx * delta);
                        if ( (row > 0)|| (delta > 0)) {
                            igy[column][row] = igy[column][row] + (int) (idy * delta);}}
                    // The rectangle takes the last color set: grey, green or red.
                    canvas.drawRect(igx[column][row] - idx, igy[column][row] - idy, igx[column][row] + idx, igy[column][row] + idy, p);

                    }
            }
        // Each frame replaces the pending redraw, so one chain keeps the animation running.
        handler.removeCallbacks(r); handler.postDelayed(r, frameDelay);
}
    /**
     * Returning true keeps the view receiving events after ACTION_DOWN, which is needed to see
     * ACTION_UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {ix_down_now = (int) event.getX();iy_down_now= (int) event.getY(); }
        // A swipe counts only if its main axis is more than five times the cross axis. dx=200,
        // dy=30 gives a right swipe (200>150), while dy=50 gives none (200<250). Diagonal swipes
        // still update the points that onDraw tests.
        if (action == MotionEvent.ACTION_UP){ix_up= (int) event.getX();  iy_up= (int) event.getY(); ix_down = ix_down_now; iy_down=iy_down_now;
            //Eindeutig horizontale bzw. vertikale Wischrichtung auswerten
            if (((ix_up-ix_down)>0)&&((ix_up-ix_down) > Math.abs(iy_up-iy_down)*5)) {swipeDirection=1;}
            if (((ix_up-ix_down)<0)&&((-(ix_up-ix_down)) > Math.abs(iy_up-iy_down)*5)) {swipeDirection=-1;}
            if (((iy_up-iy_down)>0)&&((iy_up-iy_down) > Math.abs(ix_up-ix_down)*5)) {swipeDirection=-2;}
            if (((iy_up-iy_down)<0)&&((-(iy_up-iy_down)) > Math.abs(ix_up-ix_down)*5)) {swipeDirection=2;}
            // Any completed touch, even a tap, hides the explanations.
            if (eingabe ==-1) {eingabe = 0;}
        }invalidate();return true;
    }
}
