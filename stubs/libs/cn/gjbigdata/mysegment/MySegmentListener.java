// Stand-in for MySegmentView (not served by any registry here): told when the user picks another segment.
package cn.gjbigdata.mysegment;

public interface MySegmentListener {
    void onSegmentChanged(int index);
}
