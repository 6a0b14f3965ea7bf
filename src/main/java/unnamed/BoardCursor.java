/*
 * Tracks a keyboard-driven marker on a 10×10 board of 31-pixel cells and animates each step
 * between cells. move is called both with a direction and with -1 as a per-frame tick. It updates
 * the target cell, advances the Slide animations, drags any ship being placed along with the
 * marker and invalidates the cells it passed over. drawCursor paints either the marker sprite or,
 * in state 11, the dragged ship with a colour showing whether it fits. prevX/prevY hold the cell
 * being drawn from, while x/y hold the destination.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BoardCursor extends BoardItem {

    public int x, y;
    public int prevY, prevX;
    public boolean moving;

    /**
     * Cleared at the end of drawCursor once painting goes ahead; while false, the default drawing
     * branch returns without painting.
     */
    boolean dirty;

    /**
     * Despite the name, drawCursor skips painting while this is true; hideCursor sets it true and
     * show sets it false, so the marker starts out not drawn.
     */
    boolean visible = true;

    /**
     * On devices with pointer events the marker is drawn only while this is true.
     */
    public boolean pointerMode = false;


    private BattleGameLogic game;

    // сдвиг в пикселях
    int dragOffX, dragOffY;

    // начало координат для курсора
    private int offX, offY;

    /**
     * Half-size of the square of cells that refreshArea invalidates around a cell; 1 gives a 3×3
     * block.
     */
    private int radiusX = 1;
    private int radiusY = 1;
    
    /**
     * Per-axis pixel animations for the current step; null when that axis does not move, which
     * counts as finished.
     */
    private Slide slideX = null, slideY = null;

    private Sprite sprite = null;



    public BoardCursor(BattleGameLogic game, Sprite marker) {
        this.game = game;

        sprite = marker;

        x = 0;
        y = 0;
        prevX = x;
        prevY = y;

        // Screen position of cell (0,0), added to cell*31 when the marker is drawn.
        offX = ShipBoardCanvas.cellToScreenX(0);
        offY = ShipBoardCanvas.cellToScreenY(0);

        dragOffX = 0;
        dragOffY = 0;
        moving = false;
        dirty = false;
    }
    
    public final void setRadius(int x, int y) {
        // Invalidates the cells under the old radius first, so a shrinking radius still clears the
        // edges the old marker covered.
        refreshArea(this.x, this.y);

        radiusX = x;
        radiusY = y;
    }
    
    /**
     * Direction 0 up, 1 right, 2 down or 3 left starts a step; -1 only advances the running
     * animation by ms and refreshes. A new direction is ignored while a step is still animating.
     */
    final void move(int direction, int ms) {
        if(direction != -1 && moving)
            return;

        // Edges wrap: stepping up from row 0 lands on row 9, right from column 9 lands on column
        // 0, and so on.
        switch(direction) {
            case 0: {   // вверх
                if(y > 0) {
                    prevY = y;
                    y--;
                } else {
                    prevY = y;
                    y = 9;
                }
                break;
            }
            case 1: {  // вправо
                if(x < 9) {
                    prevX = x;
                    x++;
                } else {
                    prevX = x;
                    x = 0;
                }
                break;
            }
            case 2: {  // вниз
                if(y < 9) {
                    prevY = y;
                    y++;
                } else {
                    prevY = y;
                    y = 0;
                }
                break;
            }
            case 3: {   // влево
                if(x > 0) {
                    prevX = x;
                    x--;
                } else {
                    prevX = x;
                    x = 9;
                }
                break;
            }
        }

        if(direction != -1) {
            moving = true;

            slideX = null;
            slideY = null;

            
            // No slide is created for a wrapping step, because the previous cell was on the edge.
            // For example x 9→0 leaves distX at 0 and both slides null, so the completion block
            // below ends the step at once and the marker jumps.
            int distX = 0;
            int distY = 0;

            switch(direction) {
                case 0: {   // вверх
                    if(prevY > 0) {
                        distY = -31;
                    }
                    break;
                }
                case 1: {  // вправо
                    if(prevX < 9) {
                        distX = 31;
                    }
                    break;
                }
                case 2: {  // вниз
                    if(prevY < 9) {
                        distY = 31;
                    }
                    break;
                }
                case 3: {   // влево
                    if(prevX > 0) {
                        distX = -31;
                    }
                    break;
                }
            }
            
            // Each slide runs from 0 to ±31 pixels, one cell pitch, and its value becomes
            // dragOffX/dragOffY below.
            if(distX != 0) {
                slideX = new Slide();
                slideX.start(2, 0, distX, 200);
            }

            if(distY != 0) {
                slideY = new Slide();
                slideY.start(2, 0, distY, 200);
            }
        }

        // анимация
        if(moving) {
            // An absent slide counts as complete, so a one-axis step finishes when its own slide
            // does.
            boolean completeX = true;
            boolean completeY = true;
            
            if(slideX != null) {
                slideX.update(ms);

                dragOffX = slideX.getValue();
                completeX = slideX.isDone();
            }

            if(slideY != null) {
                slideY.update(ms);

                dragOffY = slideY.getValue();
                completeY = slideY.isDone();
            }

            // анимация завершена
            if(completeX && completeY) {
                // обновляем экран только для закрашивания фона
                refreshArea(prevX, prevY);

                // Only here does the drawing origin catch up with x/y; during the slide the marker
                // is drawn at prevX*31 plus the growing offset.
                prevX = x;
                prevY = y;
                dragOffX = 0;
                dragOffY = 0;
                moving = false;

                slideX = null;
                slideY = null;
            }

            // A second stop, taken once either offset reaches 30 of the 31 pixels: the step is
            // ended, the offsets are reset and the canvas is told to clearDirty.
            if(Math.abs(dragOffX) >= 30 ||
               Math.abs(dragOffY) >= 30) {
                    dragOffX = dragOffY = 0;
                    prevX = x;
                    prevY = y;
                    moving = false;


                    ((ShipBoardCanvas)game.canvas).clearDirty();
            }
        }

        // A ship being dragged is laid out again on each call at the marker's drawn position,
        // moved back by the board's deckShiftX/deckShiftY cells, so it glides with the marker.
        ShipPiece dragged = ((ShipBoardCanvas)game.canvas).draggedShip;
        if(dragged != null) {
            ShipBoard field = game.gameState.getCurrentField();

            int dx = ShipBoardCanvas.cellToScreenX(prevX - field.deckShiftX) + dragOffX;
            int dy = ShipBoardCanvas.cellToScreenY(prevY - field.deckShiftY) + dragOffY;

            dragged.layout(dx, dy);
        }

        // перерисовываем клетки поля под курсором, чтобы курсор не оставлял следов
        refreshArea(prevX, prevY);
    }

    /**
     * Оптимизированый перересовщик. Обновляет только клетки вокруг заданной
     * в пределах радиуса курсора.
     */
    final void refreshArea(int X, int Y) {
        ShipBoardCanvas view = (ShipBoardCanvas)game.canvas;

        // The dragged ship's rectangle is repainted first because it is not limited to the cells
        // around the marker.
        if(view.draggedShip != null)
            view.repaintArea(view.draggedShip.area);

        // Scans (2*radius+1)² positions and skips any outside 0..9; with radius 1 at corner (0,0),
        // only the four cells (0..1, 0..1) are invalidated.
        for(int cy = Y + radiusY; cy >= Y - radiusY; cy--)
            for(int cx = X + radiusX; cx >= X - radiusX; cx--) {
                if(cx < 0 || cx >= 10 || cy < 0 || cy >= 10)
                    continue;

                view.invalidateCell(cx, cy);
            }
    }

    /**
     * Sets the flag that makes drawCursor skip painting, then refreshes the cells so the old
     * marker is painted over.
     */
    public final void hideCursor() {
        visible = true;
        refreshArea(x, y);
    }

    /**
     * Clears that flag so the marker is painted again on the next drawCursor pass.
     */
    public final void show() {
        visible = false;
        refreshArea(x, y);
    }

    public final void drawCursor(Graphics g) {
        ShipBoardCanvas field = (ShipBoardCanvas)game.canvas;

        // In state data 11 the dragged ship is painted instead of the marker, with an outline
        // colour showing whether its cell fits.
        switch(game.gameState.getStateData()) {
            case 11: {
                ShipBoard model = game.gameState.getCurrentField();
                // The check uses prevX/prevY, the cell the ship is drawn from, minus the deck
                // shift, so the verdict matches what is on screen mid-slide.
                boolean locationValid = model.canPlaceShip(prevX - model.deckShiftX,
                                                              prevY - model.deckShiftY);

                if(locationValid)
                    field.outlineColor = 0xffffff;
                else
                    field.outlineColor = 0xff0000;

                // отрисовываем поверх заезжающего корабля
                field.paintDraggedShip(g);
                break;
            }

            default: {
                //  не рисуем курсор, если:
                //      * курсор скрыт
                //      * перерисовка не требуется
                //      * есть сенсорный ввод, а режим указателя выключен
                //      * курсор вне области отсечения
                if(visible ||
                   !dirty ||
                   (DeviceInfo.hasPointerEvents() && !pointerMode) ||
                   !GraphicsUtil.intersects(g, new Rect(prevX*31 + dragOffX + offX - ShipBoardCanvas.markerOffset,
                                               prevY*31 + dragOffY + offY - ShipBoardCanvas.markerOffset,
                                               31 + 2*ShipBoardCanvas.markerOffset,
                                               31 + 2*ShipBoardCanvas.markerOffset)))
                    return;

                // Every cursor draw uses frame 0 of the marker sprite.
                sprite.setFrame(0);

                // In state 21 the sprite is clipped to ten 31-pixel cells (310 px) widened by
                // markerOffset on each side. The previous clip is restored in finally even if
                // painting throws.
                if(game.gameState.getState() == 21) {
                    GraphicsUtil.saveClip(g);

                    try {
                        g.clipRect(20 - ShipBoardCanvas.markerOffset,
                                   34 - ShipBoardCanvas.markerOffset,
                                   310 + ShipBoardCanvas.markerOffset*2,
                                   310 + ShipBoardCanvas.markerOffset*2);

                        sprite.paint(g,
                                prevX*31 + dragOffX + offX - ShipBoardCanvas.markerOffset,
                                prevY*31 + dragOffY + offY - ShipBoardCanvas.markerOffset);
                    } finally {
                        GraphicsUtil.restoreClip(g);
                    }
                } else {
                    sprite.paint(g,
                            prevX*31 + dragOffX + offX - ShipBoardCanvas.markerOffset,
                            prevY*31 + dragOffY + offY - ShipBoardCanvas.markerOffset);
                }

                break;
            }
        }

        // Reached only in state 11 or when the default branch actually paints; an early return
        // leaves dirty set, so a marker outside the clip is tried again on the next pass.
        dirty = false;
    }
}
