package com.ixnolin.myapplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerviewAdapter extends RecyclerView.Adapter<RecyclerviewAdapter.MyViewHolder> {

    Context context;
ArrayList<String> ductratio12;
ArrayList<String> ductinches12;
ArrayList<String> ductmm12;


    public  RecyclerviewAdapter(Context context,ArrayList<String> ductratio12,ArrayList<String> ductinches12,ArrayList<String> ductmm12)
    {
        this.context=context;
        this.ductratio12=ductratio12;
        this.ductinches12=ductinches12;
        this.ductmm12=ductmm12;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view=LayoutInflater.from(parent.getContext())
              .inflate(R.layout.ductrectangle_activity,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
    String ductratio100= ductratio12.get(position);
    String ductsizeincc=ductinches12.get(position);
    String ductmmm=ductmm12.get(position);

    holder.ductratio.setText(ductratio100);
    holder.ductsizeinch.setText(ductsizeincc);
    holder.ductsizemm.setText(ductmmm);

    }

    @Override
    public int getItemCount() {
        return ductinches12.size();
    }

    public class MyViewHolder extends  RecyclerView.ViewHolder {

        TextView ductsizeinch,ductratio,ductsizemm;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ductsizeinch=itemView.findViewById(R.id.inch);
            ductratio=itemView.findViewById(R.id.ratio);
            ductsizemm=itemView.findViewById(R.id.ductmm);


        }
    }
}
