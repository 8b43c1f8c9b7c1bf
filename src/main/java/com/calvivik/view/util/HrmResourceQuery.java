/*
 * Builds a slash-separated department path in needName by reading one HrmDepartment row by ID and
 * recursing through its parent ID, prepending each parent name it finds. needName persists between
 * calls, so a caller starts with isFirstTime true to seed it with the department's own name.
 */
package com.calvivik.view.util;

import android.text.TextUtils;

import com.calvivik.view.sqlite.EM_DBHelper;

import java.util.ArrayList;
import java.util.Map;

public class HrmResourceQuery {

    public String needName = "";

    public void queryDeaprtName(String id,boolean isFirstTime) {
        if(!TextUtils.isEmpty(id)){
            // Single quotes in the ID are doubled so it stays inside the SQL string literal.
            String sql = "select Name,supDepartmentName,supDepartmentID from HrmDepartment where ID='"+id.replace("'", "''")+"'";
            ArrayList<Map<String,String>> result = EM_DBHelper.getEMDBHelper().queryBySql(sql);
            if(result!=null&&!result.isEmpty()){
                String name = result.get(0).get("Name");
                String supDepartmentName = result.get(0).get("supDepartmentName");
                String supDepartmentID = result.get(0).get("supDepartmentID");
                if(isFirstTime){
                    needName = name ;
                }
                if(!TextUtils.isEmpty(supDepartmentName)){
                    // Example: row "Sales" with parent "East" gives "East/Sales"; the recursive
                    // call then prepends East's parent name, if any.
                    needName = supDepartmentName+"/"+needName;
                }
                if(!TextUtils.isEmpty(supDepartmentID)){

                    // Recursion stops at a row with an empty parent ID or at an ID with no
                    // matching row.
                    queryDeaprtName(supDepartmentID,false);
                }
            }
        }
    }
}
