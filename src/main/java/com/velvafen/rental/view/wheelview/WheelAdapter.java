package com.velvafen.rental.view.wheelview;

/**滚轮列表项的适配器接口
 */
public interface WheelAdapter {

    /**
     * 返回列表项.
     * This method should be as quick as possible.
     */
    String getItem(int index);
    
    /**
     * 获取列表项的数量
     */
    int getItemsCount();
    
    /**
     * 返回适配器里面文本的最大长度
     */
    int getMaximumLength();
}
