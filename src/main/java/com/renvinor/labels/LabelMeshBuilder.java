/*
 * Turns a label's anchor, surface frame and style into triangle vertices, plus optional texture
 * coordinates, appended to buffers the caller supplies. Pixel sizes are divided by mapState.scale
 * to become map units. Elements 8 to 10 of the object matrix act as the surface normal, and
 * elements 0 to 2 and 4 to 6 act as the local axes. buildLabelMesh either lays a line label out
 * segment by segment or asks computeTransform for a placement matrix, which then carries the
 * unit-quad corners into view space.
 */
package com.renvinor.labels;

import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Texture;
import com.renvinor.geom.Vector3D;
import com.renvinor.nml.LineData;
import com.renvinor.nml.LineLabel;
import com.renvinor.nml.LineSegment;
import com.renvinor.nml.TextMetrics;
import com.renvinor.nml.Marker;
import com.renvinor.projection2.Projection;
import com.renvinor.style.LabelStyle;
import com.renvinor.style.LineLabelStyle;
import com.renvinor.util.FloatBufferBuilder;
import com.renvinor.util.MatrixUtils;

import java.util.List;

/**
 * Builds label triangles in view space, as x, y, z triples transformed by the modelview matrix.
 * Line labels become quads bent along their segments; all other labels become one quad.
 * setMapState must precede use. The scratch arrays are shared by buildLabelMesh, which is
 * synchronized, and computeTransform, which is not.
 */
public final class LabelMeshBuilder {
    /**
     * Corners of a unit square centred on the origin, as homogeneous x, y, z, w, in the order
     * (-0.5,-0.5), (0.5,-0.5), (0.5,0.5), (-0.5,0.5).
     */
    private static final double[] QUAD_VERTICES = new double[]{-0.5, -0.5, 0.0, 1.0, 0.5, -0.5, 0.0, 1.0, 0.5, 0.5, 0.0, 1.0, -0.5, 0.5, 0.0, 1.0};
    /**
     * Texture coordinates that match QUAD_VERTICES corner by corner; in use they are scaled and
     * offset by the texture's own region.
     */
    private static final float[] QUAD_UVS = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    private final Projection projection;
    private MapState mapState;
    /**
     * Scratch rotation matrix, rebuilt by each setRotate call.
     */
    private final double[] rotation = new double[16];
    /**
     * Scratch placement matrix; every orientation branch of computeTransform leaves its running
     * result here.
     */
    private final double[] localMatrix = new double[16];
    private final double[] tmpVertex = new double[4];
    private final double[] vertexMatrix = new double[16];
    /**
     * Four transformed vertices of four components each; the line path puts quad start corners at
     * offsets 0 and 4 and end corners at 8 and 12.
     */
    private final double[] worldVertices = new double[16];
    /**
     * Starts as identity; setMapState overwrites only the upper-left 3x3 block, so translation and
     * the last row stay at identity.
     */
    private final double[] billboardMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public LabelMeshBuilder(Projection projection) {
        this.projection = projection;
    }

    public final void setMapState(MapState mapState) {
        this.mapState = mapState;
        // The transposed rotation of the modelview turns a quad to face the camera.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Only the 3x3 rotation part is copied, so the modelview's translation never
                // enters the billboard; for a pure rotation the transpose is its inverse.
                this.billboardMatrix[i * 4 + j] = mapState.doubleMatrix[j * 4 + i];
            }
        }
    }

    /**
     * Fills overallMatrix with the matrix that maps QUAD_VERTICES to view space for a
     * width-by-height pixel label at point3D. Orientation 0 faces the screen, 1 lies in the
     * surface plane turned by the camera direction, and 2 lies in the surface plane at the given
     * angle; other values skip rotation. overallMatrix doubles as scratch during the build.
     */
    public final boolean computeTransform(Marker label, LabelStyle style, Point3D point3D, double[] objectMatrix, float angle, float width, float height, double[] overallMatrix) {
        // Nothing is built for a label whose plane faces away from the camera
        if (objectMatrix[8] * (point3D.x - this.mapState.eye.x) + objectMatrix[9] * (point3D.y - this.mapState.eye.y) + objectMatrix[10] * (point3D.z - this.mapState.eye.z) >= 0.0) {
            // Zero counts as facing away, so a plane seen exactly edge-on is also skipped and
            // overallMatrix is left untouched.
            return false;
        }
        int flipRightSide = 0;
        if (style.orientation == 2 && style.flippable) {
            // Adding 360 keeps the remainder non-negative while the difference is above -360.
            // Example: map rotation 30 and label rotation 250 give (30 - 250 + 360) % 360 = 140,
            // which lies inside 90..270, so the label gets an extra 180 degrees.
            float modulatedAngle = (this.mapState.rotation - label.getLabelInfo().rotation + 360.0f) % 360.0f;
            flipRightSide = (modulatedAngle > 90.0f && modulatedAngle < 270.0f) ? 1 : 0;
            if (flipRightSide != 0) {
                angle += 180.0f;
            }
        }
        // Scale the unit quad to width and height in map units; elements 12 to 14 hold the
        // translation, to which the anchor point is added later.
        this.localMatrix[0] = width / this.mapState.scale;
        this.localMatrix[1] = 0.0;
        this.localMatrix[2] = 0.0;
        this.localMatrix[3] = 0.0;
        this.localMatrix[4] = 0.0;
        this.localMatrix[5] = height / this.mapState.scale;
        this.localMatrix[6] = 0.0;
        this.localMatrix[7] = 0.0;
        this.localMatrix[8] = 0.0;
        this.localMatrix[9] = 0.0;
        this.localMatrix[10] = 1.0;
        this.localMatrix[11] = 0.0;
        // The anchor shifts the quad by half its size per unit: anchorX 1 moves it half a width
        // right, so its left edge sits on the anchor point.
        this.localMatrix[12] = (style.anchorX * width * 0.5f + style.offsetX) / this.mapState.scale;
        // When flipped, anchorY is negated before the extra 180-degree rotation, which negates the
        // offset again, so the label stays on the same vertical side of its anchor.
        this.localMatrix[13] = ((flipRightSide != 0 ? -style.anchorY : style.anchorY) * height * 0.5f + style.offsetY) / this.mapState.scale;
        this.localMatrix[14] = 0.0;
        this.localMatrix[15] = 1.0;
        float negAngle = -angle;
        // Every branch leaves its result in localMatrix, with overallMatrix as the scratch target,
        // because the translation and the final multiply below read localMatrix.
        switch (style.orientation) {
            case 0:
                // A zero angle skips the in-plane rotation, and only the billboard is applied.
                if (negAngle != 0.0f) {
                    MatrixUtils.setRotate(this.rotation, 0.0, 0.0, 1.0, negAngle);
                    MatrixUtils.multiplyMM(overallMatrix, this.rotation, 0, this.localMatrix);
                    MatrixUtils.copy(this.localMatrix, overallMatrix);
                }
                MatrixUtils.multiplyMM(overallMatrix, this.billboardMatrix, 0, this.localMatrix);
                MatrixUtils.copy(this.localMatrix, overallMatrix);
                break;
            case 1: {
                // Rotate around the surface normal by the camera direction's angle in the local plane
                double along = objectMatrix[0] * this.mapState.cameraDirection.x + objectMatrix[1] * this.mapState.cameraDirection.y + objectMatrix[2] * this.mapState.cameraDirection.z;
                // atan2 of the camera direction's components on the local y and x axes gives its
                // heading in the surface plane; 57.29578 converts radians to degrees, and 90 minus
                // it is added to the negated label angle for the turn about the normal.
                float cameraAngle = 90.0f - (float) Math.atan2(objectMatrix[4] * this.mapState.cameraDirection.x + objectMatrix[5] * this.mapState.cameraDirection.y + objectMatrix[6] * this.mapState.cameraDirection.z, along) * 57.29578F;
                MatrixUtils.setRotate(this.rotation, objectMatrix[8], objectMatrix[9], objectMatrix[10], negAngle + cameraAngle);
                // Order of application: local scale and offset first, then the surface frame, then
                // the rotation about that frame's normal.
                MatrixUtils.multiplyMM(overallMatrix, objectMatrix, 0, this.localMatrix);
                MatrixUtils.multiplyMM(this.localMatrix, this.rotation, 0, overallMatrix);
                break;
            }
            case 2:
                // Here the rotation acts in the quad's own plane before the surface frame: result
                // = objectMatrix * rotation * local.
                MatrixUtils.setRotate(this.rotation, 0.0, 0.0, 1.0, negAngle);
                MatrixUtils.multiplyMM(overallMatrix, this.rotation, 0, this.localMatrix);
                MatrixUtils.multiplyMM(this.localMatrix, objectMatrix, 0, overallMatrix);
                break;
            default:
                break;
        }
        // Move to the anchor point, lifted along the surface normal by style.elevation, which is
        // not divided by scale.
        this.localMatrix[12] += point3D.x + style.elevation * objectMatrix[8];
        this.localMatrix[13] += point3D.y + style.elevation * objectMatrix[9];
        this.localMatrix[14] += point3D.z + style.elevation * objectMatrix[10];
        // The modelview is applied last, so multiplying a QUAD_VERTICES corner by overallMatrix
        // lands directly in view space.
        MatrixUtils.multiplyMM(overallMatrix, this.mapState.doubleMatrix, 0, this.localMatrix);
        if (style.orientation == 0) {
            // For screen-facing labels the z parts of the quad's x and y axes are zeroed, so every
            // corner gets the same view depth.
            overallMatrix[6] = 0.0;
            overallMatrix[2] = 0.0;
        }
        return true;
    }

    /**
     * Appends six vertices per quad to vertices and, when texture is non-null, matching
     * coordinates to texCoords. Returns false when the label cannot be laid out; quads already
     * appended for earlier segments of a line label stay in the buffer.
     */
    public final synchronized boolean buildLabelMesh(Marker label, LabelStyle style, Point3D point3D, double[] objectMatrix, float angle, FloatBufferBuilder vertices, Texture texture, FloatBufferBuilder texCoords) {
        // The same back-face test as computeTransform, repeated because the line path never calls
        // it.
        if (objectMatrix[8] * (point3D.x - this.mapState.eye.x) + objectMatrix[9] * (point3D.y - this.mapState.eye.y) + objectMatrix[10] * (point3D.z - this.mapState.eye.z) >= 0.0) {
            return false;
        }
        // Only a LineLabel with LineData takes the bent path; a LineLabel without LineData falls
        // through to the single quad.
        if (label instanceof LineLabel) {
            LineLabel lineLabel = (LineLabel) label;
            if (lineLabel.getGeometryData() instanceof LineData) {
                LineData line = (LineData) lineLabel.getGeometryData();
                TextMetrics text = lineLabel.getTextMetrics();
                LineLabelStyle lineStyle = (LineLabelStyle) style;
                List list = line.segments;
                // Find the segment the label position lies on
                int index = 0;
                float bestScore = Float.MAX_VALUE;
                // The score is 1 minus the cosine between the segment and the vector to the point,
                // so 0 means the point lies on the segment's line. Only segments onto which the
                // point projects between start and end compete. Example: a point 3 along and 4 off
                // gives cosine 0.6 and score 0.4. If none qualifies, index stays 0.
                for (int i = 0; i < list.size(); i++) {
                    LineSegment segment = (LineSegment) list.get(i);
                    Vector3D direction = new Vector3D(segment.endX - segment.startX, segment.endY - segment.startY, segment.endZ - segment.startZ);
                    Vector3D toPoint = new Vector3D(point3D.x - segment.startX, point3D.y - segment.startY, point3D.z - segment.startZ);
                    double projected = Vector3D.dot(toPoint, direction);
                    if (projected >= 0.0 && projected <= direction.length() * direction.length()) {
                        float score = 1.0f - (float) (projected / direction.length() / toPoint.length());
                        if (score < bestScore) {
                            bestScore = score;
                            index = i;
                        }
                    }
                }
                Point3D segmentStart = new Point3D(((LineSegment) list.get(index)).startX, ((LineSegment) list.get(index)).startY, ((LineSegment) list.get(index)).startZ);
                Point3D current = point3D;
                double segmentLength = new Vector3D(current, segmentStart).length();
                // The text starts alignmentOffset map units before point3D: half the text width
                // for anchorX 0, the full width for anchorX -1, and zero for anchorX 1.
                double alignmentOffset = (1.0f - lineStyle.anchorX) * text.width / this.mapState.scale / 2.0f;
                // Walk back along the line to where the label text starts
                while (alignmentOffset > segmentLength) {
                    // Running past the first segment means the text would begin before the line
                    // does, so nothing is built.
                    if (--index < 0) {
                        return false;
                    }
                    Point3D previous = new Point3D(((LineSegment) list.get(index)).startX, ((LineSegment) list.get(index)).startY, ((LineSegment) list.get(index)).startZ);
                    double previousLength = new Vector3D(segmentStart, previous).length();
                    alignmentOffset -= segmentLength;
                    segmentLength = previousLength;
                    current = segmentStart;
                    segmentStart = previous;
                }
                // t is the fraction from current back toward segmentStart; for example, an offset
                // of 2 on a stretch of length 5 gives t = 0.4.
                double t = alignmentOffset / segmentLength;
                double startX = current.x + (segmentStart.x - current.x) * t;
                double startY = current.y + (segmentStart.y - current.y) * t;
                double startZ = t * (segmentStart.z - current.z) + current.z;
                Point3D transformedPoint = new Point3D(startX, startY, startZ);
                int flip;
                // The same flip rule as computeTransform, but it is measured against the angle
                // passed in rather than the label info's rotation.
                if (lineStyle.flippable) {
                    float modulatedAngle = (this.mapState.rotation - angle + 360.0f) % 360.0f;
                    flip = modulatedAngle > 90.0f && modulatedAngle < 270.0f ? 1 : 0;
                } else {
                    flip = 0;
                }
                // Without a texture, u and v span 0..1; with one, getWidth and getHeight set the u
                // and v extents.
                float width = texture != null ? texture.getWidth() : 1.0f;
                float height = texture != null ? texture.getHeight() : 1.0f;
                float labelWidth = text.width / this.mapState.scale;
                float labelHeight = text.height / this.mapState.scale;
                // sideOffset shifts the strip across the line according to the vertical anchor;
                // halfHeight is half the strip's thickness.
                float sideOffset = -lineStyle.anchorY * labelHeight / 2.0f;
                float halfHeight = labelHeight / 2.0f;
                // Flipping swaps which edge gets v = 0 and which gets v = -height; u is mirrored
                // further down.
                float vTop = flip != 0 ? -height : 0.0f;
                float vBottom = flip != 0 ? 0.0f : -height;
                // startOffset is how far into the current segment the next quad begins; covered is
                // the label width already laid down, in map units.
                float startOffset = 0.0f;
                float covered = 0.0f;
                // One quad per segment until the whole label width is covered
                while (index < list.size()) {
                    LineSegment segment = (LineSegment) list.get(index);
                    Point3D segmentEnd = new Point3D(((LineSegment) list.get(index)).endX, ((LineSegment) list.get(index)).endY, ((LineSegment) list.get(index)).endZ);
                    Vector3D direction = new Vector3D(segment.endX - segment.startX, segment.endY - segment.startY, segment.endZ - segment.startZ).normalize();
                    Vector3D side = Vector3D.cross(direction, this.projection.surfaceNormal(segmentEnd)).normalize();
                    // remaining is the length left on this segment after the start offset.
                    float remaining = (float) new Vector3D(transformedPoint, segmentEnd).length() - startOffset;
                    boolean last;
                    float advance;
                    float nextOffset;
                    // The rest of the label does not fit on this segment, so it must continue on
                    // the next one, which must exist.
                    if (covered + remaining < labelWidth) {
                        if (index + 1 >= list.size()) {
                            return false;
                        }
                        LineSegment next = (LineSegment) list.get(index + 1);
                        float cos = (float) Vector3D.dot(direction, new Vector3D(next.endX - next.startX, next.endY - next.startY, next.endZ - next.startZ).normalize());
                        // 0.866 is about cos 30°, so a bend sharper than about 30 degrees ends the
                        // layout.
                        if (cos < 0.866) {
                            return false;
                        }
                        // Length lost to the bend between this segment and the next
                        float cornerCut = (float) (cos < 0.9999f ? (1.0f - cos) / Math.sqrt(1.0f - cos * cos) : 0.0) * labelHeight / 2.0f;
                        // cornerCut is (1 - cos)/sin times half the height, which is the tangent
                        // of half the bend angle; the 0.9999 guard avoids dividing by a near-zero
                        // sine. For cos 0.9 it is 0.1/0.436 ≈ 0.23 of half the height. The column
                        // found here is the text column that sits at the bend.
                        int column = (int) (text.columnCount * (covered + remaining - cornerCut) / labelWidth);
                        // Each offset entry packs two 16-bit counts: the low half is read for
                        // normal text and the high half for flipped text, with the column mirrored
                        // when flipped. A missing array or an out-of-range column means no skip.
                        int[] offsets = text.getColumnOffsets();
                        int skip;
                        if (offsets == null) {
                            skip = 0;
                        } else {
                            if (flip != 0) {
                                column = offsets.length - column - 1;
                            }
                            if (column >= 0 && column < offsets.length) {
                                skip = (flip != 0 ? offsets[column] >> 16 : offsets[column]) & 0xffff;
                            } else {
                                skip = 0;
                            }
                        }
                        // More than 32 columns to skip at a bend ends the layout.
                        if (skip > 32) {
                            return false;
                        }
                        // gap is the skipped width plus half a column. Its component along the
                        // next segment, plus a side term from the bend's sine, becomes the next
                        // quad's start offset.
                        float gap = (skip + 0.5f) / text.columnCount * labelWidth;
                        nextOffset = gap * cos + (float) Math.sqrt(Math.min(1.0f, 1.0f - cos * cos)) * sideOffset;
                        last = false;
                        // This quad runs to the segment end, shortened by the corner cut and
                        // extended over the gap.
                        advance = gap - cornerCut + remaining;
                    } else {
                        last = true;
                        // The last quad covers only the width still missing.
                        advance = labelWidth - covered;
                        nextOffset = 0.0f;
                    }
                    // The quad starts startOffset along the segment, is shifted sideways by the
                    // anchor, and runs advance map units in the segment direction.
                    Point3D quadStart = new Point3D(transformedPoint.x + startOffset * direction.x + sideOffset * side.x, transformedPoint.y + startOffset * direction.y + sideOffset * side.y, transformedPoint.z + startOffset * direction.z + sideOffset * side.z);
                    Point3D quadEnd = new Point3D(quadStart.x + advance * direction.x, quadStart.y + advance * direction.y, quadStart.z + advance * direction.z);
                    // u spans the part of the label width this quad covers. Example: width 1,
                    // labelWidth 10, covered 4 and advance 3 give u from 0.4 to 0.7, or from 0.6
                    // to 0.3 when flipped.
                    float u0 = covered / labelWidth * width;
                    float u1 = advance / labelWidth * width + u0;
                    if (flip != 0) {
                        u1 = width - u1;
                        u0 = width - u0;
                    }
                    for (int k = 0; k < 2; k++) {
                        // k = 0 places the edge at -halfHeight and k = 1 at +halfHeight along the
                        // side vector.
                        float sign = k * 2 - 1;
                        this.tmpVertex[0] = quadStart.x + sign * halfHeight * side.x;
                        this.tmpVertex[1] = quadStart.y + sign * halfHeight * side.y;
                        this.tmpVertex[2] = quadStart.z + sign * halfHeight * side.z;
                        this.tmpVertex[3] = 1.0;
                        MatrixUtils.multiplyMV(this.worldVertices, k * 4 + 0, this.mapState.doubleMatrix, 0, this.tmpVertex, 0);
                        this.tmpVertex[0] = quadEnd.x + sign * halfHeight * side.x;
                        this.tmpVertex[1] = quadEnd.y + sign * halfHeight * side.y;
                        this.tmpVertex[2] = quadEnd.z + sign * halfHeight * side.z;
                        this.tmpVertex[3] = 1.0;
                        MatrixUtils.multiplyMV(this.worldVertices, k * 4 + 8, this.mapState.doubleMatrix, 0, this.tmpVertex, 0);
                    }
                    // The two triangles are (start+, end+, end-) and (start+, end-, start-), and
                    // the texture coordinates follow in the same order.
                    vertices.addVertex((float) this.worldVertices[4], (float) this.worldVertices[5], (float) this.worldVertices[6]);
                    vertices.addVertex((float) this.worldVertices[12], (float) this.worldVertices[13], (float) this.worldVertices[14]);
                    vertices.addVertex((float) this.worldVertices[8], (float) this.worldVertices[9], (float) this.worldVertices[10]);
                    vertices.addVertex((float) this.worldVertices[4], (float) this.worldVertices[5], (float) this.worldVertices[6]);
                    vertices.addVertex((float) this.worldVertices[8], (float) this.worldVertices[9], (float) this.worldVertices[10]);
                    vertices.addVertex((float) this.worldVertices[0], (float) this.worldVertices[1], (float) this.worldVertices[2]);
                    if (texture != null) {
                        texCoords.addTexCoord(u0, vBottom);
                        texCoords.addTexCoord(u1, vBottom);
                        texCoords.addTexCoord(u1, vTop);
                        texCoords.addTexCoord(u0, vBottom);
                        texCoords.addTexCoord(u1, vTop);
                        texCoords.addTexCoord(u0, vTop);
                    }
                    if (last) {
                        break;
                    }
                    // The next quad starts at this segment's end, moved along by nextOffset.
                    startOffset = nextOffset;
                    covered += advance;
                    index++;
                    transformedPoint = segmentEnd;
                }
                return true;
            }
        }
        // Other labels get one quad, sized from the label info or, when a texture is given, from
        // its width and height fields.
        float quadWidth = label.getLabelInfo().getWidth();
        float quadHeight = label.getLabelInfo().getHeight();
        if (texture != null) {
            quadWidth = texture.width;
            quadHeight = texture.height;
        }
        if (!computeTransform(label, style, point3D, objectMatrix, angle, quadWidth, quadHeight, this.vertexMatrix)) {
            return false;
        }
        // Each homogeneous unit-quad corner is carried through the placement matrix into
        // worldVertices.
        for (int corner = 0; corner < 4; corner++) {
            MatrixUtils.multiplyMV(this.worldVertices, corner * 4, this.vertexMatrix, 0, QUAD_VERTICES, corner * 4);
        }
        // Two triangles: (0, 1, 2) and (0, 2, 3)
        for (int triangle = 0; triangle < 2; triangle++) {
            int second = triangle + 1;
            int third = triangle + 2;
            vertices.addVertex((float) this.worldVertices[0], (float) this.worldVertices[1], (float) this.worldVertices[2]);
            vertices.addVertex((float) this.worldVertices[(second * 4) + 0], (float) this.worldVertices[(second * 4) + 1], (float) this.worldVertices[(second * 4) + 2]);
            vertices.addVertex((float) this.worldVertices[(third * 4) + 0], (float) this.worldVertices[(third * 4) + 1], (float) this.worldVertices[(third * 4) + 2]);
            if (texture != null) {
                // UVs are offset by the texture's origin in texCoords[0] and texCoords[1] and
                // scaled by its extent.
                float u = texture.texCoords[0];
                float v = texture.texCoords[1];
                float uvWidth = texture.getWidth();
                float uvHeight = texture.getHeight();
                texCoords.addTexCoord(QUAD_UVS[0] * uvWidth + u, QUAD_UVS[1] * uvHeight + v);
                texCoords.addTexCoord(QUAD_UVS[second * 2 + 0] * uvWidth + u, QUAD_UVS[second * 2 + 1] * uvHeight + v);
                texCoords.addTexCoord(QUAD_UVS[third * 2 + 0] * uvWidth + u, QUAD_UVS[third * 2 + 1] * uvHeight + v);
            }
        }
        return true;
    }
}
