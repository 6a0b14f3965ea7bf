/*
 * Holds one ship's sprite, its length in cells, orientation and state, and derives the screen
 * rectangle the ship occupies; draw paints the ship only when its state is non-zero and that
 * rectangle meets the clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShipPiece {

    private Sprite sprite;

    private int length;

    /**
     * A state of 0 keeps the ship from being drawn.
     */
    int state;

    // 0 - HORIZONTAL
    // 1 - VERTICAL
    int orientation;

    Rect area;


    public ShipPiece(int length, int orientation, int state,
                     int x, int y, Sprite sprite) {
        this.length = length;
        this.orientation = orientation;
        this.state = state;
        this.sprite = sprite;

        layout(x, y);
    }

    /**
     * The cell area is length×31 by 31 when horizontal (0) and 31 by length×31 when vertical (1);
     * a 3-deck horizontal ship covers 93×31. The sprite frame is centred in that area, with the
     * offset sign flipped when the sprite is the larger one.
     */
    final void layout(int x, int y) {

        int areaW = 0;
        int areaH = 0;

        switch(orientation) {
            case 0: {
                areaW += 31*length;
                areaH = 31;

                sprite.setState(1);
                break;
            }
            case 1: {
                areaW = 31;
                areaH += 31*length;

                sprite.setState(0);
                break;
            }
        }

        int spriteW = sprite.images != null ? sprite.getImage(length - 1).getWidth() : sprite.width;
        int offX = MathUtil.centerOffset(areaW, spriteW);
        if(spriteW > areaW)
            offX = -offX;

        int spriteH = sprite.getFrameHeight(length - 1);
        int offY = MathUtil.centerOffset(areaH, spriteH);
        if(spriteH > areaH)
            offY = -offY;

        area = new Rect(x + offX, y + offY, spriteW,
                        spriteH);
    }

    /*
     * Возвращает истину, если корабль был отрисован.
     */
    public final boolean draw(final Graphics g) {
        if(state == 0 ||
           !GraphicsUtil.intersects(g, area))
            return false;

        // Frame length-1 selects the image for this deck count, so a 1-deck ship uses frame 0.
        int frame = orientation == 0 ? 1 : 0;
        sprite.setState(frame);
        sprite.setFrame(length - 1);
        sprite.paint(g, area.x, area.y);

        return true;
    }

    public final String toString() {
        return "state: " + state + " deks: " + length +
               " or: " + orientation + " area: " + area;
    }
}
