/*
 * A star-rating dialog for a finished service. onCreate shows the layout and tags each child of
 * the star row with its index. Tapping a star lights it and every star before it, greys the rest,
 * and stores the index plus one as the level. The submit button passes that level to the delegate
 * set by setDelegate, with anonymity false and empty text, then closes. Until a star is tapped,
 * submit does nothing.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvafen.rental.R;

/**服务评价对话框
 */
public class ServiceEvaluationDialog extends AlertDialog{
    private EvaluteService mDelegate;

    /**
     * -1 means no star has been chosen yet. Submit only acts on values above zero, so a level is
     * always between 1 and the number of stars.
     */
    private int mSettedStarLevel = -1;

    public ServiceEvaluationDialog(Context context) {
        super(context);
    }

    public void setDelegate(EvaluteService delegate){
        this.mDelegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_service_evaluation);
        final LinearLayout llStars = (LinearLayout) findViewById(R.id.ll_v24_stars);
        for(int idx = 0; idx < llStars.getChildCount(); idx++){
            View vStar = llStars.getChildAt(idx);
            // The tag holds the zero-based position, so the click handler can tell which star was
            // tapped without searching the row.
            vStar.setTag(idx);
            vStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPos = -1;
                    if(v.getTag() != null){
                        clickedPos = (Integer) v.getTag();
                    }
                    if(clickedPos >= 0){
                        for(int jdx = 0; jdx < llStars.getChildCount(); jdx++){
                            // Every child of the star row is cast to ImageView, so the layout must
                            // hold only image views in that row.
                            ImageView ivSelected = (ImageView) llStars.getChildAt(jdx);
                            if(jdx <= clickedPos){
                                ivSelected.setImageResource(R.drawable.icon_star_yellow_1);
                            }else{
                                ivSelected.setImageResource(R.drawable.icon_star_gray_1);
                            }
                        }
                        // For example, tapping the third star (index 2) turns indices 0 to 2
                        // yellow and stores level 3. Tapping it again gives the same result.
                        mSettedStarLevel = clickedPos + 1;
                    }
                }
            });
        }
        findViewById(R.id.btn_v24_give_evaluation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSettedStarLevel > 0){
                    mDelegate.doEvaluteService(false, "", mSettedStarLevel);
                    dismiss();
                }
            }
        });
    }

    public interface EvaluteService{
        public void doEvaluteService(boolean beAnonymous, String evaluationContent, int evaStageLevel);
    }
}
