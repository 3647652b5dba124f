/*
 * Binds a list of servers to rows that show a round country flag, "country-city" text and a signal
 * icon picked from the server's load. The saved default server id is read once when the adapter is
 * made, and the row with that id gets a gray background. Tapping a row passes its Server to the
 * listener set through setItemClickListener, which AbstractServerFragment registers as itself.
 * CircleTransform is the Picasso step that crops each flag to a circle.
 */
package com.soldelin.appvpn.vpn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.vpn.model.Server;
import com.soldelin.zenvpn.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ServerViewHolder> {

    /**
     * Marks that no default server has been saved yet, so no row is highlighted.
     */
    private static final int NO_DEFAULT_SERVER_ID = -1;
    private final boolean isVip;
    private final Context context;
    private List<Server> servers;
    /**
     * Read only in the constructor, so a later change to the saved id shows up only in a new
     * adapter.
     */
    private int currentServerId;
    /**
     * May be null, in which case clicks are ignored.
     */
    private ServerItemClickListener mListener;

    public ServerAdapter(Context context, List<Server> servers, boolean isVip) {
        this.context = context;
        this.servers = servers;
        this.isVip = isVip;
        this.currentServerId = Prefs.instance().getInt("DEFAULT_SERVER_ID", NO_DEFAULT_SERVER_ID);
    }

    public void setItemClickListener(ServerItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.server_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        // Each bind overwrites every view in the holder, since holders are reused for other
        // positions.
        holder.setData(servers.get(position));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    public class ServerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView serverFlag;
        private TextView serverCountry;
        private ImageView serverStatus;
        private RelativeLayout serverRootLayout;
        /**
         * The server bound last, which is the one sent to the listener on a click.
         */
        private Server item;

        public ServerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            serverRootLayout = (RelativeLayout) itemView;
            serverFlag = (ImageView) itemView.findViewById(R.id.server_country_icon);
            serverCountry = (TextView) itemView.findViewById(R.id.server_app_name);
            serverStatus = (ImageView) itemView.findViewById(R.id.server_status);
        }

        public void setData(Server item) {
            this.item = item;
            // The gray background marks the default server; it is cleared for any other server
            // so a recycled holder does not keep it.
            serverRootLayout.setBackgroundColor(Color.TRANSPARENT);
            if(currentServerId != NO_DEFAULT_SERVER_ID){
                if(item.id == currentServerId){
                    serverRootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                }
            }
            serverCountry.setText(item.countryName + "-" + item.cityName);
            Picasso.with(context)
                    .load(ServerUtils.getServerFlagByCode(item.countryCode))
                    .transform(new CircleTransform())
                    .resize(100, 100)
                    .into(serverFlag);
            Drawable status;
            // Load bands from highest to lowest: 100 gets signal_0, 75 to 99 signal_1, 50 to 74
            // signal_2, 25 to 49 signal_3 and 0 to 24 signal_4; for example, a load of 60 fails
            // the first two tests and gets signal_2.
            if (item.load == 100) {
                status = ContextCompat.getDrawable(context, R.drawable.server_signal_0);
            } else if (item.load < 100 && item.load >= 75) {
                status = ContextCompat.getDrawable(context, R.drawable.server_signal_1);
            } else if (item.load < 75 && item.load >= 50) {
                status = ContextCompat.getDrawable(context, R.drawable.server_signal_2);
            } else if (item.load < 50 && item.load >= 25) {
                status = ContextCompat.getDrawable(context, R.drawable.server_signal_3);
            } else if (item.load < 25 && item.load >= 0) {
                status = ContextCompat.getDrawable(context, R.drawable.server_signal_4);
            } else {
                // Any load above 100 or below 0 falls through to here and gets the turbo icon.
                Log.d(getClass().getSimpleName(), "Item load is not recognized: " + item.load);
                status = ContextCompat.getDrawable(context, R.drawable.server_signal_turbo);
            }
            serverStatus.setImageDrawable(status);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }
    }

    /**
     * Picasso transformation that crops a bitmap to a square and draws it as a circle.
     */
    public class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the centered square: a 120x80 flag gives size 80, x 20 and y 0, so 20 pixels
            // are cut from each side.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Bitmap.createBitmap can hand back the source itself when the crop covers the full
            // image; the source is freed here only when a separate copy was made.
            if (squaredBitmap != source) {
                source.recycle();
            }

            // The output is a new square bitmap with the same pixel config, painted through a
            // clamped shader of the cropped image.
            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            // The radius is r, so the circle fills the whole width of the square bitmap.
            canvas.drawCircle(r, r, r, paint);

            // The cropped image has already been drawn into the output, so it is freed; in every
            // case the input bitmap ends up recycled, which Picasso requires when a transformation
            // returns a new bitmap.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso puts this key into its cache key, so circled flags are cached apart from
            // plain ones.
            return "circle";
        }
    }
}
