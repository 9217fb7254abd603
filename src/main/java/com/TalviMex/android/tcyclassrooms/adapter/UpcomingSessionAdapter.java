/*
 * Binds a list of sessions to RecyclerView rows, inflating one session_row layout for each
 * session. Each bind fills the topic and a countdown from timeLeft. It also wires the Join and
 * Open link buttons to the listener given at construction. The adapter holds the caller's list
 * object itself, so the caller's later changes to that list, such as new current times, show once
 * rows are bound again.
 */
package com.TalviMex.android.tcyclassrooms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.tcyclassrooms.R;
import com.TalviMex.android.tcyclassrooms.models.SessionHandler;

import java.util.List;
import java.util.Locale;

/**
 * One row a session: its topic, the time left until it starts, and its Join and Open link buttons.
 */
public class UpcomingSessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<SessionHandler> sessions;
    private final MeetingItemClickListener listener;

    public interface MeetingItemClickListener {
        void onJoinMeetingClick(int position, SessionHandler sessionHandler);

        void onOpenLinkClick(String link);
    }

    public UpcomingSessionAdapter(Context context, List<SessionHandler> sessions, MeetingItemClickListener listener) {
        this.context = context;
        this.sessions = sessions;
        this.listener = listener;
    }

    /** The time left as h:mm:ss, or "Live" once the start is reached. */
    public static String timeLeft(SessionHandler session) {
        // Seconds left: with start_time 3600 and currentTime 1 this is 3599, formatted below as
        // 0:59:59.
        long left = session.getStart_time() - session.getCurrentTime();
        // Zero or negative means the start is reached or past, so no negative countdown is ever
        // shown.
        if (left <= 0)
            return "Live";
        // Hours are not wrapped: 90000 seconds gives 90000/3600 = 25 hours, 1500 % 60 = 0 minutes
        // and 0 seconds, so "25:00:00".
        return String.format(Locale.US, "%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty anonymous subclass is needed because ViewHolder is abstract; views are looked
        // up on itemView at each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.session_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SessionHandler session = sessions.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.topic)).setText(session.getTopic());
        ((TextView) row.findViewById(R.id.countdown)).setText(timeLeft(session));
        // The position is read at click time, so it is where the row sits then, while the session
        // is the one captured at bind.
        row.findViewById(R.id.btn_join).setOnClickListener(v -> listener.onJoinMeetingClick(holder.getAdapterPosition(), session));
        row.findViewById(R.id.btn_link).setOnClickListener(v -> listener.onOpenLinkClick(session.getLink()));
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }
}
